/*
 * Serializable bill listing with cent totals; absent fields decode to defaults.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable data class Bills(
    val ok: Boolean = false,
    val rows: List<Tx> = emptyList(),
    val inCents: Long = 0, val outCents: Long = 0, val count: Int = 0
)
