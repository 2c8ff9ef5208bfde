package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * 一条站内通知；link 指向处理入口(可空)。
 */
@Serializable
data class Notice(
    val id: Long = 0,
    val title: String = "",
    val body: String = "",
    val time: String = "",
    val kind: String = "",
    val read: Boolean = false,
    val link: String = "",
)
