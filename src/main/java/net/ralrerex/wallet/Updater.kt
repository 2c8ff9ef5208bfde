/*
 * Compares dotted version strings and formats byte counts for display.
 */
package net.ralrerex.wallet

/** 版本号比较与文件大小显示 */
object Updater {
    /** 版本号转可比较整数 */
    fun code(v: String): Int = v.trim().split(".").map { p -> p.filter { it.isDigit() }.toIntOrNull() ?: 0 }
        .let { ((it.getOrNull(0) ?: 0) * 10000) + ((it.getOrNull(1) ?: 0) * 100) + (it.getOrNull(2) ?: 0) }

    /**
     * Only three parts count, weighted 10000/100/1, so "1.2.10" gives 10210 and beats "1.2.9" at
     * 10209.
     */
    fun hasUpdate(local: String, remote: String): Boolean = code(remote) > code(local)

    /** 字节 → "x.y MB"/"x KB" */
    fun sizeText(bytes: Long): String = when {
        bytes <= 0 -> "—"
        // Truncates to one decimal: 1572864 bytes gives 15 / 10.0 = 1.5 MB.
        bytes >= 1024 * 1024 -> "${(bytes * 10 / (1024 * 1024)) / 10.0} MB"
        else -> "${bytes / 1024} KB"
    }
}
