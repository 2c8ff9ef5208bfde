/*
 * Admin and settings screens built with Jetpack Compose: a read-only platform-wide ledger, an API
 * call log search, an editable server configuration form, and a card of notification preference
 * toggles. Each screen starts one load through WalletActions when it enters composition. It then
 * renders whatever list, map or config object UiState holds. User input goes back out only through
 * WalletActions calls, such as a search, a config save or a preference change, so the display
 * refreshes once the new state arrives.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.Money
import net.ralrerex.wallet.android.UiState
import net.ralrerex.wallet.android.WalletActions

@Composable
fun AdminFlowScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    // The search text is local UI state that survives recomposition; it filters nothing until the
    // button below is pressed.
    var q by remember { mutableStateOf("") }
    // Keyed on Unit, this effect runs once when the screen enters composition and fetches the
    // unfiltered list; recompositions do not refetch.
    LaunchedEffect(Unit) { actions.loadAdminFlow() }

    PageScaffold("全局流水", "全平台 · 只读") {
        LineField(q, { q = it }, "搜索流水号 / 账户 / 备注", placeholder = "回车前点下方按钮")
        // The query is trimmed before sending, so input made only of spaces is sent as an empty
        // string.
        LineButton("搜索", Modifier.fillMaxWidth()) { actions.loadAdminFlow(q.trim()) }
        NoteBox("资金流水为账目数据,只读不可删改,以保证可对账、经得起监管审查。最多显示最近 500 条。")

        // With an empty list only this note shows, because the loop below draws nothing.
        if (state.adminFlow.isEmpty()) NoteBox("暂无流水记录。")
        state.adminFlow.forEach { t ->
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = Space.s),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // The counterparty is appended only when non-empty, giving "type ·
                        // counterparty" or just the type.
                        Text(
                            t.typeCN + if (t.counterparty.isNotEmpty()) " · ${t.counterparty}" else "",
                            fontSize = 13.5.sp,
                        )
                        Text(
                            t.owner + " · " + t.ownerId,
                            color = p.mute,
                            fontSize = 11.sp,
                            modifier = Modifier.padding(top = 2.dp),
                        )
                        Text(
                            t.createdAt + " · " + t.entryNo,
                            color = p.faint,
                            fontSize = 11.sp,
                        )
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        // The sign comes from isIn: incoming amounts get "+" in the palette's
                        // gold, outgoing ones get the typographic minus (U+2212) in the theme's
                        // onBackground colour.
                        Text(
                            (if (t.isIn) "+" else "−") + money(t.amtCents),
                            color = if (t.isIn) p.gold else MaterialTheme.colorScheme.onBackground,
                            fontSize = 14.sp,
                        )
                        // The fee line appears only for a positive fee; zero hides it.
                        if (t.feeCents > 0) {
                            Text(
                                "手续费 ${money(t.feeCents)}",
                                color = p.faint,
                                fontSize = 11.sp,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(Space.s))
                HorizontalDivider(color = p.line2)
            }
        }
    }
}

@Composable
fun AdminApiLogScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    var q by remember { mutableStateOf("") }
    // As on the ledger screen, the effect loads unfiltered logs once and the button reloads with
    // the trimmed query.
    LaunchedEffect(Unit) { actions.loadApiLogs() }

    PageScaffold("调用日志", "开放平台 · 排障") {
        LineField(q, { q = it }, "搜索 AppID / 接口 / 单号 / 报错")
        LineButton("搜索", Modifier.fillMaxWidth()) { actions.loadApiLogs(q.trim()) }

        if (state.apiLogs.isEmpty()) NoteBox("暂无调用记录。")
        // Each log entry gets its own card, and its layout is handed to AdminApiLogRowContent with
        // the current palette.
        state.apiLogs.forEach { l ->
            GoldCard { AdminApiLogRowContent(l, p) }
        }
    }
}

@Composable
fun AdminConfigScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    val cfg = state.adminConfig
    LaunchedEffect(Unit) { actions.loadAdminConfig() }

    // Keying remember on cfg rebuilds every field state when a new config object arrives, for
    // example when the load replaces null, so unsaved edits are replaced by the loaded values.
    // While cfg is null each field holds "".
    val feePct = remember(cfg) { mutableStateOf(cfg?.feePctBp ?: "") }
    val feeFixed = remember(cfg) { mutableStateOf(cfg?.feeFixedCents ?: "") }
    val threshold = remember(cfg) { mutableStateOf(cfg?.thresholdCents ?: "") }
    val policyWait = remember(cfg) { mutableStateOf(cfg?.policyWaitSec ?: "") }
    val sessionDays = remember(cfg) { mutableStateOf(cfg?.sessionDays ?: "") }
    val topupExpire = remember(cfg) { mutableStateOf(cfg?.topupExpireSec ?: "") }
    val idleTimeout = remember(cfg) { mutableStateOf(cfg?.idleTimeoutSec ?: "") }

    PageScaffold("参数配置", "服务端 · 即刻生效") {
        // Until the config has loaded, only the reading note shows, so neither the fields nor the
        // save button can be used.
        if (cfg == null) {
            NoteBox("正在读取…")
        } else {
            GoldCard { AdminConfigFeeContent(p, feePct, feeFixed) }
            GoldCard { AdminConfigThresholdContent(p, threshold) }
            GoldCard {
                AdminConfigFieldsContent(p, idleTimeout, sessionDays, topupExpire, policyWait)
            }
            // The save sends each field's current text under its server key exactly as entered;
            // nothing here parses or range-checks the values.
            GoldButton("保存参数", Modifier.fillMaxWidth()) {
                actions.saveAdminConfig(
                    mapOf(
                        "fee_pct_bp" to feePct.value,
                        "fee_fixed_cents" to feeFixed.value,
                        "threshold_cents" to threshold.value,
                        "policy_wait_sec" to policyWait.value,
                        "session_days" to sessionDays.value,
                        "topup_expire_sec" to topupExpire.value,
                        "idle_timeout_sec" to idleTimeout.value,
                    )
                )
            }
            NoteBox("支付通道的凭据与网关配置不在手机端维护 —— 改错会直接打断全站收款,请在网页端谨慎操作。所有参数变更均写入审计日志。")
        }
    }
}

// Basis points shown as a percentage plus the fixed fee; "—" when the rate is not a number.
internal fun fmtFee(bp: String, fixed: String): String =
    bp.toLongOrNull()?.let { "${it / 100.0}% + ¥${Money.fmt(fixed.toLongOrNull() ?: 0L)}" } ?: "—"

@Composable
fun NoticePrefsCard(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    // Preferences are fetched once per entry into composition; until they arrive the map is read
    // as-is, and each missing key shows as on.
    LaunchedEffect(Unit) { actions.loadNoticePrefs() }
    // Each entry pairs the key sent to setNoticePref with a title and a subtitle. Security alerts
    // have no entry, which matches the note that they cannot be turned off.
    val items = listOf(
        "pay" to ("付款通知" to "每笔付款、转账、提现的结果"),
        "recv" to ("收款通知" to "收到款项时提醒"),
        "system" to ("系统通知" to "版本更新、运营公告"),
        "mail" to ("邮件通知" to "同时发送到星河ID邮箱"),
    )
    GoldCard {
        Text("通知偏好", fontSize = 14.sp)
        Text(
            "安全提醒为强制项,不可关闭 —— 账号异常、密码变更必须触达本人。",
            color = p.mute, fontSize = 12.sp, lineHeight = 19.sp,
        )
        Spacer(Modifier.height(Space.m))
        items.forEach { (key, label) ->
            // A preference that was never set counts as on.
            val on = state.noticePrefs[key] != false
            // A tap anywhere on the row requests the opposite of the current value. The check mark
            // follows state.noticePrefs rather than a local toggle, so it changes only after the
            // new preference is reflected in UiState.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { actions.setNoticePref(key, !on) }
                    .padding(vertical = Space.s),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(label.first, fontSize = 13.5.sp)
                    Text(label.second, color = p.mute, fontSize = 11.5.sp)
                }
                Spacer(Modifier.width(Space.m))
                CheckMark(on)
            }
        }
    }
}
