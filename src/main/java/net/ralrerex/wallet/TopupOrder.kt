/*
 * Carries one top-up order, with its amount in cents, payment channel, expiry in seconds, demo
 * flag and payment links.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class TopupOrder(
    val orderNo: String = "",
    val amtCents: Long = 0,
    val channel: String = "alipay",
    val expiresSec: Int = 300,
    val demo: Boolean = false,
    val payUrl: String = "",
    val qrImg: String = ""
)
