package net.ralrerex.wallet

import kotlinx.serialization.Serializable

// Every field carries a default, so an absent key decodes to its default instead of failing.

@Serializable
data class MeResponse(
    val ok: Boolean = false,
    val me: Me? = null,
    val config: PublicConfig? = null,
    val version: String = "",
)
