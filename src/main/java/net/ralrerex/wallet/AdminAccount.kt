/*
 * Serializable record of one account, with its balance kept as whole cents.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * Each field has a default, so absent keys still decode, and role falls back to "user".
 */
@Serializable
data class AdminAccount(
    val id: String = "",
    val name: String = "",
    val realName: String = "",
    val role: String = "user",
    val frozen: Boolean = false,
    val tfa: Boolean = false,
    val balCents: Long = 0,
    val alipay: Boolean = false,
    val created: String = "",
    val lastLogin: String = "",
)
