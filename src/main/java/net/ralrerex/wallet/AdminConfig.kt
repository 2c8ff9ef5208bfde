/*
 * Pairs an ok flag with config values; when absent, they decode to false and default-constructed
 * values.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class AdminConfig(
    val ok: Boolean = false,
    val config: AdminConfigValues = AdminConfigValues()
)
