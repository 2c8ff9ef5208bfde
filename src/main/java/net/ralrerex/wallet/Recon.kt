/*
 * Serializable result pairing an ok flag with ReconRow rows; missing fields decode as false and
 * empty.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable data class Recon(val ok: Boolean = false, val rows: List<ReconRow> = emptyList())
