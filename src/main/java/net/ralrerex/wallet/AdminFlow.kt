/*
 * Serializable admin flow result whose absent fields decode to false and no rows.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class AdminFlow(
    val ok: Boolean = false,
    val rows: List<AdminFlowRow> = emptyList(),
)
