/*
 * Serializable list of withdrawal rows with ok and demo flags; any field absent from input decodes
 * to its default.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class AdminWithdrawals(
    val ok: Boolean = false,
    val rows: List<AdminWithdrawal> = emptyList(),
    val demo: Boolean = false,
)
