/*
 * Serializable reply that pairs an ok flag with a list of accounts.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class AdminAccounts(
    val ok: Boolean = false,
    val accounts: List<AdminAccount> = emptyList(),
)
