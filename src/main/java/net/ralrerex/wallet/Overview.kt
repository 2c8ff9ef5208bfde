/*
 * Serializable wallet summary in which every field has a default, so keys missing from the input
 * decode to zero, false or empty.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class Overview(
    val ok: Boolean = false,
    val balCents: Long = 0,
    val monthInCents: Long = 0,
    val monthOutCents: Long = 0,
    val spark: List<Long> = emptyList(),
    val recent: List<Tx> = emptyList(),
    val recentRecv: List<Tx> = emptyList(),
    val tfa: Boolean = false,
    val biz: BizStat = BizStat()
)
