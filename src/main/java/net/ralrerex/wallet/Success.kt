/*
 * Serializable result with a title, an amount and rows of text; every field defaults to empty.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class Success(
    val title: String = "",
    val amt: String = "",
    val lines: List<List<String>> = emptyList()
)
