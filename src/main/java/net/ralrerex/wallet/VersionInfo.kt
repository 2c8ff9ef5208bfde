/*
 * Serializable version data; field defaults let decoding tolerate absent fields, leaving android
 * null.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class VersionInfo(
    val ok: Boolean = false,
    val version: String = "",
    val android: AndroidRelease? = null,
)
