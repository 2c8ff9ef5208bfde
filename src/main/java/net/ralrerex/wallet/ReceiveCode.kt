package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so omitted keys decode as ok=false, empty payload, zero cents.
 */
@Serializable data class ReceiveCode(
  val ok: Boolean = false,
  val payload: String = "",
  // QR code as rows of text, one string per row
  val qr: List<String> = emptyList(),
  val amtCents: Long = 0
)
