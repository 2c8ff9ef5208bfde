/*
 * Holds an ok flag and app list, which decode to false and empty when absent.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class AdminApps(
    val ok: Boolean = false,
    val apps: List<AdminApp> = emptyList()
)
