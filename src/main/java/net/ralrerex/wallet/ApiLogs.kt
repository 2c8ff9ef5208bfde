/*
 * Serializable result pairing a success flag with log rows; missing fields default to false and
 * empty.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class ApiLogs(
    val ok: Boolean = false,
    val rows: List<ApiLogRow> = emptyList(),
)
