/*
 * Holds the outcome of creating a top-up; every field has a default, so missing keys still
 * deserialize.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class TopupCreated(
    val ok: Boolean = false,
    val order: TopupOrder? = null,
    val qr: List<String> = emptyList(),
    val error: String = ""
)
