package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when a field is missing from the input.
 */
@Serializable data class Notices(val ok: Boolean = false, val unread: Int = 0, val rows: List<Notice> = emptyList(), val contactPh: String = "")
