/*
 * Holds one serializable ledger row for an admin view, tagged with whose row it is. Fields missing
 * when decoding take their defaults, so an absent direction reads as outgoing. Derived getters
 * interpret direction and turn type codes into labels.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * 管理员视角的流水条目，owner / ownerId 标明是谁的流水。
 */
@Serializable
data class AdminFlowRow(
    val entryNo: String = "",
    val type: String = "",
    val direction: String = "out",
    val amtCents: Long = 0,
    val feeCents: Long = 0,
    val status: String = "",
    val counterparty: String = "",
    val note: String = "",
    val createdAt: String = "",
    val owner: String = "",
    val ownerId: String = ""
) {
    /**
     * Only the exact lowercase "in" counts as incoming, so blank or differently cased values read
     * as outgoing.
     */
    val isIn: Boolean get() = direction == "in"

    /**
     * Unknown codes pass through unchanged, so "bonus" displays as "bonus".
     */
    val typeCN: String
        get() = when (type) {
            "topup"    -> "充值"
            "transfer" -> "转账"
            "receive"  -> "收款"
            "withdraw" -> "提现"
            "pay"      -> "付款"
            "refund"   -> "退款"
            "ledger"   -> "记账"
            else       -> type
        }
}
