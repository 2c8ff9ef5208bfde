/*
 * Serializable top-up status; absent fields fall back to false, empty or zero.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class TopupStatus(
    val ok: Boolean = false,
    val status: String = "",
    val leftSec: Int = 0,
    val balCents: Long = 0,
)
