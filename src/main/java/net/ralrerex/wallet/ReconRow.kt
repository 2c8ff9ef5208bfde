/*
 * Serializable data holder pairing a day string with an Int count and four Long amounts.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates input that omits any field.
 */
@Serializable
data class ReconRow(
    val day: String = "",
    val n: Int = 0,
    val gross: Long = 0L,
    val fee: Long = 0L,
    val refund: Long = 0L,
    val net: Long = 0L,
)
