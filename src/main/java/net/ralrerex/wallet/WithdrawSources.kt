/*
 * Holds withdrawal sources plus account flags, decoded with kotlinx.serialization.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * Each field has a default, so absent keys decode as false or empty.
 */
@Serializable
data class WithdrawSources(
    val ok: Boolean = false,
    val sources: List<WithdrawSource> = emptyList(),
    /** 是否已绑定支付宝。 */
    val alipayBound: Boolean = false,
    val feeFree: Boolean = false,
)
