/*
 * Serializable account, name and bound time; any field absent from input decodes to its default
 * value.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class AlipayBinding(
    val account: String = "",
    val name: String = "",
    val boundAt: String = "",
)
