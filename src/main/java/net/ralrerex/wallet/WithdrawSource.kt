/*
 * Serializable order record with Long cent amounts; absent fields decode to empty strings or zero.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawSource(
    val orderNo: String = "",
    val remainCents: Long = 0,
    val amountCents: Long = 0,
    val paidAt: String = "",
)
