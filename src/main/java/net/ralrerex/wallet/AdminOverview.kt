/*
 * Holds serializable counts and cent totals for accounts, transactions, fees, audits and pending
 * requests; every field has a default, so missing keys decode to it.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * An empty payload decodes with ok false but auditChainOK true, since only those two Boolean
 * defaults differ.
 */
@Serializable
data class AdminOverview(
    val ok: Boolean = false,
    val accounts: Int = 0,
    val frozen: Int = 0,
    val totalBalCents: Long = 0,
    val txCount: Int = 0,
    val feeIncomeCents: Long = 0,
    val auditCount: Int = 0,
    val auditChainOK: Boolean = true,
    val pendingWithdraw: Int = 0,
    val pendingApps: Int = 0,
    val apiCalls: Long = 0,
    val todayInCents: Long = 0,
)
