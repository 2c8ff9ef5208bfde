/*
 * Serializable wallet transaction whose fields all have defaults, plus computed read-only
 * properties for direction, net amount and Chinese display labels.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/** 交易。 */
@Serializable
data class Tx(
    val entryNo: String = "",
    val groupNo: String = "",
    val type: String = "",
    val direction: String = "out",
    val amtCents: Long = 0,
    val feeCents: Long = 0,
    val channel: String = "balance",
    val status: String = "OK",
    val counterparty: String = "",
    val note: String = "",
    val cat: String = "",
    val refOrder: String = "",
    val auditNo: String = "",
    val createdAt: String = "",
    val paidAt: String? = null,
) {
    /**
     * Only the exact string "in" counts as incoming; any other value, including the default "out",
     * is outgoing.
     */
    val isIn: Boolean get() = direction == "in"
    /**
     * The fee is deducted only for incoming entries: amt 1000, fee 30 gives 970 in, but 1000 out.
     */
    val netCents: Long get() = if (isIn) amtCents - feeCents else amtCents
    /**
     * Unknown type codes are shown as the raw code.
     */
    val typeCN: String get() = when (type) {
        "topup" -> "充值"
        "withdraw" -> "提现"
        "pay" -> "付款"
        "receive" -> "收款"
        "refund" -> "退款"
        "transfer" -> "转账"
        "ledger" -> "记账"
        else -> type
    }
    /**
     * Unmapped status codes also fall through unchanged.
     */
    val statusCN: String get() = when (status) {
        "OK" -> "完成"
        "WP" -> "待支付"
        "OD" -> "已支付"
        "RD" -> "退款中"
        "CD" -> "已退款"
        "UD" -> "退款失败"
        else -> status
    }
}
