package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * 解析结果。
 */
@Serializable
data class ResolveResult(
    val ok: Boolean = false,
    val error: String = "",
    // 目标类型（默认 person）
    val mode: String = "person",
    val id: String = "",
    val name: String = "",
    // 展示标题
    val title: String = "",
    // 订单号
    val orderNo: String = "",
    // 金额（分）
    val amtCents: Long = 0,
    val self: Boolean = false,
    val status: String = "",
    // 余额（分）
    val balCents: Long = 0,
    // 是否可支付
    val payable: Boolean = true,
    val statusText: String = "",
    // 差额
    val shortCents: Long = 0,
) {
    // 金额至少 1 分且不超过余额时为 true
    fun enough(cents: Long): Boolean = cents in 1..balCents
}
