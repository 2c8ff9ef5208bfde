package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * Result of an action. Every field has a default, so a response only needs to carry the fields it uses.
 */
@Serializable
data class ActionResult(
    val ok: Boolean = false,
    val error: String = "",
    val code: String = "",
    val suc: Success? = null,
    val returnUrl: String = "",
    val balCents: Long = 0,
    val qr: List<String> = emptyList(),
    val secret: String = "",
    val uri: String = "",
    val sentTo: String = "",
    val needTwofa: Boolean = false,
    val unread: Int = 0,
)
