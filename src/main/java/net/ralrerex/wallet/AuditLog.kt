/*
 * Serializable audit result holding a success flag, its rows and chainBreak text.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class AuditLog(
    val ok: Boolean = false,
    val rows: List<AuditRow> = emptyList(),
    val chainBreak: String = "",
)
