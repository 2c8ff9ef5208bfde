/*
 * Describes one app under admin review as a serializable value; every property has a default, so
 * keys missing from the input still decode.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * When the input leaves them out, status is "pending" and calls is zero.
 */
@Serializable
data class AdminApp(
    val appid: String = "",
    val name: String = "",
    val owner: String = "",
    val ownerName: String = "",
    val notify: String = "",
    val reason: String = "",
    val rejectReason: String = "",
    val status: String = "pending",
    val calls: Long = 0,
    val created: String = "",
    val reviewedBy: String = "",
    val reviewedAt: String = ""
)
