/*
 * Holds the current account's data as a serializable value with a default for every field, so keys
 * missing from decoded input fall back to empty, zero, false or null.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * 当前账户数据。
 * 字段较多, 全部给默认值以容错。
 */
@Serializable
data class Me(
    val id: String = "",
    val name: String = "",
    val realName: String = "",
    val role: String = "user",
    val phone: String = "",
    val region: String = "",
    val created: String = "",
    val balCents: Long = 0,
    val tfa: Boolean = false,
    val tfaApp: String = "",
    val payPwSet: Boolean = false,
    val policyAgreed: Boolean = false,
    val alipay: AlipayBinding? = null,
    val unread: Int = 0,
    val todo: TodoCount? = null,
) {
    /**
     * Exact, case-sensitive match: only "admin" gives true, so the default "user" or any other
     * value gives false.
     */
    val isAdmin: Boolean get() = role == "admin"
}
