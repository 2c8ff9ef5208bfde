package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/**
 * 通知偏好：键为通知类别，值为是否开启。
 */
@Serializable
data class NoticePrefs(
    val ok: Boolean = false,
    val prefs: Map<String, Boolean> = emptyMap(),
)
