/*
 * Serializable holder of an ok flag, an OpenApp list and error text; any field missing when
 * decoding takes its default: false, empty list, empty string.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class OpenApps(
    val ok: Boolean = false,
    val apps: List<OpenApp> = emptyList(),
    val error: String = ""
)
