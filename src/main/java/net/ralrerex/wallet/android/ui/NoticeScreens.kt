/*
 * Draws a notice center dialog from UiState and sends every user choice back through
 * WalletActions, without changing state itself. NoticeCenter shows the list only while
 * state.noticesOpen is set, and it draws each entry with NoticeRow. Tapping a row calls
 * openNotice. Once state.noticeDetail is non-null, NoticeDetail is drawn as an AlertDialog above
 * the list. noticeTarget turns a notice's link and kind into an optional system switch plus a
 * route name, which the detail's confirm button uses. kindLabel and kindColor are shared by the
 * row and the detail so both show the same tag.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import net.ralrerex.wallet.Notice
import net.ralrerex.wallet.Sys
import net.ralrerex.wallet.android.UiState
import net.ralrerex.wallet.android.WalletActions

@Composable
fun NoticeCenter(state: UiState, actions: WalletActions) {
    // Returning early here also skips the detail dialog at the end, so a notice detail can only
    // appear while the center itself is open.
    if (!state.noticesOpen) return
    val p = LocalPalette.current
    val notices = state.notices
    // A null notices object is treated as an empty list, which shows the empty-state hint below.
    val rows = notices?.rows
        ?: emptyList()
    Dialog(
        onDismissRequest = { actions.closeNotices() },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Turning off usePlatformDefaultWidth lets these fractions apply: 94% of the width and 82%
        // of the height, with the width still capped at ContentMaxWidth.
        Surface(
            modifier = Modifier.fillMaxWidth(0.94f).fillMaxHeight(0.82f).widthIn(max = ContentMaxWidth),
            shape = RoundedCornerShape(Radius.dialog), color = MaterialTheme.colorScheme.background,
        ) {
            Column(Modifier.fillMaxSize().background(p.bg)) {
                Row(
                    Modifier.fillMaxWidth().background(p.tint).padding(Space.m + 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("给 我 的", Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    // The mark-all-read link appears only when the unread count is positive, and a
                    // null notices object counts as 0. The clear-read link is always shown.
                    if ((notices?.unread ?: 0) > 0) {
                        Text("全部已读", color = p.gold, fontSize = 11.sp,
                            modifier = Modifier.clickable { actions.markAllNoticesRead() }.padding(Space.xs))
                        Spacer(Modifier.width(Space.m))
                    }
                    Text("清空已读", color = p.gray, fontSize = 11.sp,
                        modifier = Modifier.clickable { actions.clearReadNotices() }.padding(Space.xs))
                }
                // weight(1f) gives this scrolling middle all the space between the header and
                // footer rows, so the close button stays visible however long the list is.
                Column(Modifier.padding(horizontal = Space.m, vertical = Space.xs).weight(1f).verticalScroll(rememberScrollState())) {
                    if (rows.isEmpty()) {
                        Text("暂无通知，各类收款/收益会自动落这里", color = p.faint, fontSize = 11.5.sp,
                            lineHeight = 20.sp, modifier = Modifier.padding(vertical = 20.dp))
                    } else rows.forEach { n -> NoticeRow(n) { actions.openNotice(n) } }
                    // A null or empty fingerprint both choose the fallback hint; only a non-empty
                    // value shows the chat entry.
                    val ph = notices?.contactPh ?: ""
                    if (ph.isNotEmpty()) {
                        Text("有问题 · 与超级管理员直接聊（首次消息自动推送给他）", color = p.gray, fontSize = 11.sp,
                            modifier = Modifier.padding(top = Space.m + 2.dp, bottom = Space.xs))
                        Text("指纹 $ph", color = p.faint, fontSize = 10.5.sp)
                        Spacer(Modifier.height(Space.s))
                        LineButton("开 始 聊 天", Modifier.fillMaxWidth()) {
                            // The center is closed first, then the peer is set, so that the
                            // "peerchat" route opens with the peer already chosen.
                            actions.closeNotices(); actions.setPeer(ph); actions.go("peerchat")
                        }
                    } else {
                        Text("超管通道未启用；有问题时把报错截图给超级管理员", color = p.gray, fontSize = 11.5.sp,
                            lineHeight = 20.sp, modifier = Modifier.padding(vertical = Space.s))
                    }
                }
                Row(
                    Modifier.fillMaxWidth().background(p.tint).padding(Space.m),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Spacer(Modifier.weight(1f))
                    LineButton("关闭") { actions.closeNotices() }
                }
            }
        }
    }
    // The detail is composed after the Dialog, so it is drawn above the list.
    state.noticeDetail?.let { d -> NoticeDetail(d, state, actions) }
}

/**
 * Any kind not listed, such as "foo", gets the generic label.
 */
private fun kindLabel(kind: String): String = when (kind) { "pay" -> "付款"; "recv" -> "收款"; "security" -> "安全"; "apply" -> "审批"; "system" -> "系统"; else -> "通知" }

@Composable
private fun kindColor(s: String): Color { val p = LocalPalette.current
    // Only "recv" and "security" get their own colors; every other kind, including unknown ones,
    // is gray.
    return if (s == "recv") p.gold else if (s == "security") p.warn else p.gray
}

@Composable
fun NoticeRow(n: Notice, onClick: () -> Unit) {
    val p = LocalPalette.current
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = Space.m)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A read notice gets a transparent dot rather than none, so the 7dp slot is kept and
            // read and unread titles line up.
            Box(Modifier.size(7.dp).background(if (n.read) Color.Transparent else p.gold, CircleShape))
            Spacer(Modifier.width(Space.s))
            Text(n.title, modifier = Modifier.weight(1f), color = if (n.read) p.gray else MaterialTheme.colorScheme.onBackground, fontSize = 14.sp, fontWeight = if (n.read) FontWeight.Light else FontWeight.Normal, maxLines = 1)
            Text(kindLabel(n.kind), color = kindColor(n.kind), fontSize = 11.sp)
        }
        // The body is clipped to two lines and the title to one; the full text is shown only in
        // NoticeDetail.
        Text(n.body, color = p.mute, fontSize = 12.5.sp, lineHeight = 20.sp, maxLines = 2, modifier = Modifier.padding(start = 15.dp, top = 5.dp))
        Text(n.time, color = p.faint, fontSize = 11.sp, modifier = Modifier.padding(start = 15.dp, top = 5.dp))
        Spacer(Modifier.height(Space.s))
        HorizontalDivider(color = p.line2)
    }
}

@Composable
private fun NoticeDetail(n: Notice, state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    AlertDialog(
        onDismissRequest = { actions.closeNotice() },
        title = { Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(kindLabel(n.kind), color = kindColor(n.kind), fontSize = 11.sp); Spacer(Modifier.width(Space.s))
                Text(n.time, color = p.faint, fontSize = 11.sp)
            }
            Spacer(Modifier.height(Space.s))
            Text(n.title, fontSize = 16.sp, letterSpacing = 1.sp)
        } },
        text = { Column(Modifier.verticalScroll(rememberScrollState())) {
            Text(n.body, color = p.gray, fontSize = 13.5.sp, lineHeight = 24.sp)
        } },
        confirmButton = {
            val t = noticeTarget(n)
            if (t != null) {
                // This calls closeNotices rather than closeNotice, closing the whole center before
                // navigating. switchSys runs only when the target carries a system. For example, a
                // kind of "apply" switches to Sys.ADMIN and then goes to "apps".
                GoldButton("前往处理") { actions.closeNotices(); t.first?.let { actions.switchSys(it) }; actions.go(t.second) }
            } else {
                // With no mapped target, this button only closes the detail and leaves the list
                // open.
                GoldButton("知道了") { actions.closeNotice() }
            }
        },
        dismissButton = {
            TextButton(onClick = { actions.deleteNotice(n.id) }) {
                Text("删除", color = p.gold, fontSize = 13.sp)
            }
        },
        shape = RoundedCornerShape(Radius.card),
        containerColor = MaterialTheme.colorScheme.background,
    )
}

/** 通知按 link/kind 映射到对应入口；需切换系统时由调用侧 switchSys */
internal fun noticeTarget(n: Notice): Pair<Sys?, String>? {
    // The checks run in order and the first match wins, using substring matches on the link. A
    // link containing both "bills" and "mine" maps to "bills". A "security" notice whose link
    // contains "apps" goes to the admin "apps" route. A "system" notice whose link matches none of
    // the keys returns null.
    val l = n.link
    if (l.contains("apps") || n.kind == "apply") return Sys.ADMIN to "apps"
    if (l.contains("bills") || n.kind == "pay" || n.kind == "recv") return null to "bills"
    // "withdraw" is reached only through the link; no kind maps to it.
    if (l.contains("withdraw")) return null to "withdraw"
    if (l.contains("mine") || n.kind == "security") return null to "mine"
    return null
}
