package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.AuditLog
import net.ralrerex.wallet.android.UiState
import net.ralrerex.wallet.android.WalletActions

/** 服务端 · 风控概览:平台数据、待处理事项与运营入口。 */
@Composable
fun AdminOverviewScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    val ov = state.adminOverview
    PageScaffold("风控概览", "服务端 · 全平台") {
        if (ov == null) {
            NoteBox("正在读取…")
        } else {
            GoldCard { AdminOverviewStatsSection(ov, p).run { Content() } }
            GoldCard { AdminOverviewPendingSection(p, ov, actions).run { Content() } }
        }
        GoldCard { AdminOverviewOpsSection(actions).run { Content() } }
    }
}

/** 服务端 · 账号管控:搜索账号,冻结 / 解冻。 */
@Composable
fun AdminAccountsScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    var q by remember { mutableStateOf("") }
    PageScaffold("账号管控", "服务端 · 冻结 / 解冻") {
        LineField(q, { q = it }, "搜索 ID / 姓名 / 手机")
        LineButton("搜索", Modifier.fillMaxWidth()) { actions.loadAdminAccounts(q.trim()) }
        if (state.adminAccounts.isEmpty()) NoteBox("暂无账号。")
        state.adminAccounts.forEach { a ->
            GoldCard { AdminAccountContent(a, actions, p).run { Content() } }
        }
    }
}

/** 服务端 · 商户应用审批:按状态筛选,通过 / 驳回 / 停用 / 恢复。 */
@Composable
fun AdminAppsScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    LaunchedEffect(Unit) { actions.loadAdminApps() }
    var status by remember { mutableStateOf("") }
    // One reject form at a time: both states are shared by every card.
    val rejecting = remember { mutableStateOf<String?>(null) }
    val reason = remember { mutableStateOf("") }
    val filters = listOf("" to "全部", "pending" to "待审核", "active" to "已通过", "rejected" to "已驳回", "disabled" to "已停用")

    PageScaffold("商户应用审批", "服务端 · 开放平台") {
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Space.s)) {
            filters.forEach { (key, label) ->
                val on = key == status
                Text(
                    label,
                    color = if (on) MaterialTheme.colorScheme.background else p.gray,
                    fontSize = 12.sp, letterSpacing = 1.sp,
                    modifier = Modifier
                        .background(if (on) p.gold else Color.Transparent, CircleShape)
                        .border(1.dp, if (on) p.gold else p.line, CircleShape)
                        .clickable { status = key; actions.loadAdminApps(key) }
                        .padding(horizontal = 13.dp, vertical = 6.dp),
                )
            }
        }
        if (state.adminApps.isEmpty()) NoteBox("暂无应用。")
        state.adminApps.forEach { app ->
            GoldCard { AdminAppCardContent(app, p, actions, rejecting, reason) }
        }
    }
}

/** 服务端 · 审计日志:哈希链状态与审计记录。 */
@Composable
fun AdminAuditScreen(state: UiState, actions: WalletActions) {
    var q by remember { mutableStateOf("") }
    val log = state.audit
    PageScaffold("审计日志", "只增不改 · 哈希链") {
        LineField(q, { q = it }, "搜索审计号 / 操作人 / 动作 / 详情")
        LineButton("搜索", Modifier.fillMaxWidth()) { actions.loadAudit(q.trim()) }
        if (log == null) NoteBox("正在读取…") else AuditBody(log)
    }
}

@Composable
private fun ColumnScope.AuditBody(log: AuditLog) {
    val p = LocalPalette.current
    GoldCard {
        if (log.chainBreak.isEmpty()) Text("哈希链完好", color = p.gold, fontSize = 14.sp, letterSpacing = 2.sp)
        else Text("哈希链在 ${log.chainBreak} 处断裂", color = p.warn, fontSize = 14.sp, letterSpacing = 2.sp)
    }
    if (log.rows.isEmpty()) NoteBox("暂无审计记录。")
    log.rows.forEach { r ->
        Column(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(r.action, fontSize = 13.5.sp, modifier = Modifier.weight(1f))
                Spacer(Modifier.width(Space.s))
                Text(r.ts, color = p.faint, fontSize = 11.sp)
            }
            Text(r.actor + " · " + r.ip, color = p.mute, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
            if (r.detail.isNotEmpty()) Text(r.detail, color = p.gray, fontSize = 12.sp, lineHeight = 19.sp)
            Text(
                r.auditNo + " · " + r.hash.take(16),
                color = p.faint, fontSize = 11.sp, fontFamily = FontFamily.Monospace,
            )
            Spacer(Modifier.height(Space.s))
            HorizontalDivider(color = p.line2)
        }
    }
}
