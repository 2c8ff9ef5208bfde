/*
 * Renders one app's review card inside a column: a title row with a status tag, key/value detail
 * lines, then action buttons chosen by the app's status string. Rejection takes two steps and uses
 * state owned by the caller: `rejecting` holds the appid whose reject form is open and `reason`
 * holds the typed text, so only one card shows the form at a time. Each action calls
 * actions.reviewApp with this appid and a target status.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.AdminApp
import net.ralrerex.wallet.android.WalletActions

/**
 * GoldCard 内的应用审核卡片内容:名称 / 状态 / 商户 / 申请理由等信息,
 * 并按状态给出通过-驳回、停用或恢复启用动作。
 */
@Composable
internal fun ColumnScope.AdminAppCardContent(
    app: AdminApp,
    palette: Palette,
    actions: WalletActions,
    rejecting: MutableState<String?>,
    reason: MutableState<String>,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(app.name, fontSize = 15.sp, modifier = Modifier.weight(1f))
        // Any status other than pending, active or disabled is labelled as rejected, and the raw
        // status is passed as the second argument.
        StatusTag(
            when (app.status) {
                "pending" -> "待审核"
                "active" -> "已通过"
                "disabled" -> "已停用"
                else -> "已驳回"
            },
            app.status,
        )
    }
    Spacer(Modifier.height(Space.s))
    KeyVal("商户", "${app.ownerName}(${app.owner})")
    KeyVal("申请理由", if (app.reason.isEmpty()) "—" else app.reason)
    KeyVal("异步回调", app.notify)
    KeyVal("申请日期 · 调用", "${app.created} · ${app.calls}")
    if (app.rejectReason.isNotEmpty()) {
        KeyVal("驳回理由", app.rejectReason, valueColor = palette.warn)
    }
    if (app.status == "pending") {
        Spacer(Modifier.height(Space.m))
        // The form appears only when the shared rejecting value equals this appid, so opening the
        // form on another card closes this one.
        if (rejecting.value == app.appid) {
            LineField(
                reason.value,
                { reason.value = it },
                "驳回理由(不少于 5 字,将通知商户)",
            )
            Spacer(Modifier.height(Space.s))
            Row(
                horizontalArrangement = Arrangement.spacedBy(Space.s),
            ) {
                LineButton("取消", Modifier.weight(1f)) { rejecting.value = null; reason.value = "" }
                GoldButton("确认驳回", Modifier.weight(1f)) {
                    // Length is checked after trimming, so "  ab  " fails even though it has 6 raw
                    // characters, while the untrimmed text is what gets sent.
                    if (reason.value.trim().length < 5) {
                        actions.toast("驳回必须填写理由(不少于 5 字)")
                    } else {
                        actions.reviewApp(app.appid, "rejected", reason.value)
                        rejecting.value = null
                        reason.value = ""
                    }
                }
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(Space.s)) {
                GoldButton("通过", Modifier.weight(1f)) { actions.reviewApp(app.appid, "active") }
                // Clearing reason when the form opens keeps text typed for a different card from
                // carrying over.
                LineButton("驳回", Modifier.weight(1f), warn = true) { rejecting.value = app.appid; reason.value = "" }
            }
        }
    } else if (app.status == "active") {
        Spacer(Modifier.height(Space.s))
        // An active app can only be disabled, a disabled app can only be re-enabled, and other
        // statuses get no buttons.
        LineButton("停用", Modifier.fillMaxWidth(), warn = true) { actions.reviewApp(app.appid, "disabled") }
    } else if (app.status == "disabled") {
        Spacer(Modifier.height(Space.s))
        LineButton("恢复启用", Modifier.fillMaxWidth()) { actions.reviewApp(app.appid, "active") }
    }
}
