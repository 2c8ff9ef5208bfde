/*
 * Represents one withdrawal ledger entry for serialization, plus a display label for its status.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input with absent fields.
 */
@Serializable
data class AdminWithdrawal(
    val entryNo: String = "",
    val type: String = "withdraw",
    val direction: String = "out",
    val amtCents: Long = 0,
    val feeCents: Long = 0,
    val status: String = "",
    val counterparty: String = "",
    val note: String = "",
    val refOrder: String = "",
    val createdAt: String = "",
    val paidAt: String? = null,
    val owner: String = "",
    val ownerId: String = "",
    val alipay: String = ""
) {
    /**
     * Getter without a backing field, so it is never serialized; unknown codes, including empty,
     * pass through unchanged.
     */
    val statusCN: String get() = when (status) {
        "OK" -> "完成"
        "RD" -> "退款中"
        "CD" -> "已退款"
        "UD" -> "退款失败"
        else -> status
    }
}
