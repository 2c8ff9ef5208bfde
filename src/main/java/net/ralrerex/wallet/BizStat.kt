/*
 * Serializable cent totals for today and overall; fields default to zero.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable data class BizStat(
    val todayInCents: Long = 0, val todayCount: Int = 0,
    val allInCents: Long = 0, val allFeeCents: Long = 0
)
