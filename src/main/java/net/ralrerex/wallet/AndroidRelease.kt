package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * 服务端发布的安卓安装包：版本、下载地址、SHA-256 与字节数。
 */
@Serializable
data class AndroidRelease(
    val version: String = "",
    val url: String = "",
    val sha256: String = "",
    val sizeBytes: Long = 0,
)
