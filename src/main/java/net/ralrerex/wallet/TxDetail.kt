/*
 * Serializable transaction detail: an optional Tx plus steps as string lists, all defaulted.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class TxDetail(
    val ok: Boolean = false,
    val tx: Tx? = null,
    val steps: List<List<String>> = emptyList(),
)
