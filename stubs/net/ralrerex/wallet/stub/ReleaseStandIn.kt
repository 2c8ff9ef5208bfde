// Stand-in for the server's Android release channel: a generated "APK" (deterministic bytes) with its real
// SHA-256 and size, announced by GET /api/version and served under /download/.
package net.ralrerex.wallet.stub

import net.ralrerex.wallet.AndroidRelease
import net.ralrerex.wallet.VersionInfo

class Release(val version: String, val bytes: ByteArray) {
    val fileName: String get() = "JNQJWallet-$version.apk"
    val sha256: String = sha256Hex(bytes)
    val sizeBytes: Long get() = bytes.size.toLong()
    fun info(baseUrl: String) = AndroidRelease(version, "$baseUrl/download/$fileName", sha256, sizeBytes)

    companion object {
        /** [size] deterministic bytes: a SHA-256 chain seeded with the version. */
        fun generated(version: String = "2.8.0", size: Int = 6 * 1024): Release {
            val out = java.io.ByteArrayOutputStream()
            var block = "JNQJWallet-$version".toByteArray()
            while (out.size() < size) {
                block = java.security.MessageDigest.getInstance("SHA-256").digest(block)
                out.write(block)
            }
            return Release(version, out.toByteArray().copyOf(size))
        }
    }
}

fun Router.releaseStandIn(s: StubState) {
    get("/api/version") { _ ->
        val r = s.release
        json(VersionInfo(true, r?.version ?: "", r?.info(s.baseUrl)))
    }
    get("/download/") { c ->
        val r = s.release
        if (r == null || c.path != "/download/${r.fileName}") html(page("404", "<p>文件不存在</p>"), 404)
        else Reply(200, r.bytes, "application/vnd.android.package-archive")
    }
}
