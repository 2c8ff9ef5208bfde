/*
 * Holds one serializable app record whose status, pending by default, decides its display label
 * and the issued and removable flags.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys.
 */
@Serializable
data class OpenApp(
    val disabledBy: String = "", val appid: String = "", val secret: String = "",
    val name: String = "", val notify: String = "", val ret: String = "",
    val reason: String = "", val rejectReason: String = "",
    val status: String = "pending", val calls: Long = 0,
    val created: String = "", val reviewedAt: String = "",
) {
    // 状态的中文显示名；未知状态原样返回
    val statusCN: String get() = when (status) {
        "active" -> "已通过"
        "pending" -> "待审核"
        "rejected" -> "已驳回"
        "disabled" -> "已停用"
        else -> status
    }
    val issued: Boolean get() = status == "active" || status == "disabled"
    /**
     * Active and pending give false, as do unknown statuses.
     */
    val removable: Boolean get() = status == "rejected" || status == "disabled"
}
