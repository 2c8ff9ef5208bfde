package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * 单条 API 调用日志。
 */
@Serializable
data class ApiLogRow(
    val id: Long = 0,
    val time: String = "",
    val logNo: String = "",
    val app: String = "",
    val ep: String = "",
    val order: String = "",
    val ok: Boolean = false,
    val code: String = "",
    val msg: String = "",
    val ms: Int = 0,
)
