package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.AdminWithdrawal
import net.ralrerex.wallet.android.UiState
import net.ralrerex.wallet.android.WalletActions

/** 用户提现处理:加载提现记录并人工结单。 */
@Composable
fun AdminWithdrawScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    // Holds the withdrawal whose settle dialog is open, and null means no dialog.
    // WithdrawalDetails receives it so a row can set it, and the block at the end of this function
    // reads it; remember keeps it across recompositions.
    val settling = remember { mutableStateOf<AdminWithdrawal?>(null) }

    // Keyed on Unit, so the load runs once when the screen enters composition, not on every
    // recomposition. Results come back through state.adminWithdrawals, and the screen then
    // recomposes with the new list.
    LaunchedEffect(Unit) { actions.loadAdminWithdrawals() }

    val list = state.adminWithdrawals
    // Recomputed from the full list on every recomposition. For example, five records with two at
    // status "RD" give two pending entries, so the warning banner shows.
    val pending = list.filter { it.status == "RD" }

    PageScaffold("提现处理", "服务端 · 人工结单") {
        // The bordered banner appears only when at least one record is pending. Otherwise nothing
        // is drawn above the list.
        if (pending.isNotEmpty()) {
            GoldCard(modifier = Modifier.border(1.dp, p.warn, RoundedCornerShape(Radius.card))) {
                PendingCountLabel(pending, p).Content()
            }
        }
        // When the list is empty the for loop below draws nothing, so this note is the only
        // content.
        if (list.isEmpty()) NoteBox("暂无提现记录。")
        for (w in list) {
            // Any row can open the settle dialog. Whether the button shows for a given status is
            // left to WithdrawalDetails.
            GoldCard { WithdrawalDetails(w, p, settling).Content() }
        }
    }

    // Drawn outside PageScaffold as an overlay. onClose resets settling to null, which removes the
    // dialog from composition on the next recomposition.
    settling.value?.let { w ->
        SettleDialog(w, actions, onClose = { settling.value = null })
    }
}

@Composable
private fun SettleDialog(w: AdminWithdrawal, actions: WalletActions, onClose: () -> Unit) {
    val p = LocalPalette.current
    // Both fields are remembered inside SettleDialog, so they start at true and an empty string
    // whenever the dialog enters composition again after being closed. Because success defaults to
    // true, the first option is preselected.
    var success by remember { mutableStateOf(true) }
    var note by remember { mutableStateOf("") }
    // Tapping outside, pressing back, or tapping cancel only calls onClose and settles nothing.
    // Confirm calls settleWithdraw with the entry number, the choice and the trimmed note, then
    // closes at once without waiting for a result. A blank note is passed through unchanged.
    AlertDialog(
        onDismissRequest = onClose,
        title = {
            Column {
                Text("人工结单", fontSize = 16.sp, fontWeight = FontWeight.Light, letterSpacing = 2.sp)
                Spacer(Modifier.height(Space.s))
                Text(
                    "${w.owner} · ${money(w.amtCents)} · ${w.entryNo}",
                    color = p.mute, fontSize = 12.sp,
                )
            }
        },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    "请先在上游通道后台核实这笔退款的真实结果,再在此登记 —— 登记结果会直接影响用户资金,登记错误需要再次人工纠正。",
                    color = p.gray, fontSize = 12.5.sp, lineHeight = 21.sp,
                )
                Spacer(Modifier.height(Space.m))
                // Each pair maps the value stored in success to its label. Tapping a row sets
                // success to that row's value, so exactly one option is selected at a time.
                for ((value, label) in listOf(
                    true to "已到账 · 标记退款成功(CD)",
                    false to "未到账 · 标记失败并退回余额(UD)",
                )) {
                    // This one flag drives the row border, the radio ring, the inner dot and the
                    // label colour together.
                    val selected = success == value
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(1.dp, if (selected) p.gold else p.line2, RoundedCornerShape(Radius.chip))
                            .clickable { success = value }
                            .padding(Space.m),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            Modifier
                                .size(13.dp)
                                .border(1.dp, if (selected) p.gold else p.line, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The filled inner dot is drawn only for the selected option, which
                            // gives the ring its radio-button look.
                            if (selected) Box(Modifier.size(5.dp).background(p.gold, CircleShape))
                        }
                        Spacer(Modifier.width(Space.m))
                        Text(label, color = if (selected) p.gold else p.gray, fontSize = 12.5.sp)
                    }
                    Spacer(Modifier.height(Space.s))
                }
                Spacer(Modifier.height(Space.s))
                // The note is kept untrimmed while typing. Trimming happens only when confirm is
                // tapped.
                LineField(
                    value = note,
                    onValueChange = { note = it },
                    label = "结单备注(写清核实依据)",
                    placeholder = "如:通道后台已见退款回执 20260805-xxxx",
                )
            }
        },
        confirmButton = {
            GoldButton("确认结单", onClick = {
                actions.settleWithdraw(w.entryNo, success, note.trim())
                onClose()
            })
        },
        dismissButton = {
            TextButton(onClick = onClose) { SettleCancelLabel(p).Content() }
        },
        shape = RoundedCornerShape(Radius.card),
        containerColor = MaterialTheme.colorScheme.background,
    )
}

// ========= 交易明细弹窗(TxDetailDialog)=========
@Composable
fun TxDetailDialog(state: UiState, actions: WalletActions) {
    // Nothing is drawn unless both state.txDetail and its tx are non-null. Both the dismiss action
    // and the close button call closeTxDetail, and the dialog stays up for as long as these values
    // remain set.
    val d = state.txDetail ?: return
    val t = d.tx ?: return
    val p = LocalPalette.current
    AlertDialog(
        onDismissRequest = { actions.closeTxDetail() },
        confirmButton = {
            GoldButton("关闭", onClick = { actions.closeTxDetail() })
        },
        title = {
            Column {
                Text(t.typeCN, color = p.mute, fontSize = 13.sp, letterSpacing = 2.sp)
                Spacer(Modifier.height(Space.s))
                // The sign comes from isIn. The headline shows netCents, while the amount row
                // below shows amtCents. The outgoing sign is a typographic minus character, not an
                // ASCII hyphen.
                Text(
                    (if (t.isIn) "+" else "−") + money(t.netCents),
                    color = if (t.isIn) p.gold else MaterialTheme.colorScheme.onBackground,
                    fontSize = 28.sp, fontWeight = FontWeight.ExtraLight,
                )
            }
        },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                KeyVal("状态", t.statusCN)
                // Optional rows such as this one are skipped when their string is empty. Status,
                // amount, entry number and time always show.
                if (t.counterparty.isNotEmpty()) KeyVal("对方", t.counterparty)
                KeyVal("金额", money(t.amtCents))
                // The fee row appears only for a strictly positive fee; zero or negative fees are
                // hidden.
                if (t.feeCents > 0L) KeyVal("手续费", money(t.feeCents), p.warn)
                KeyVal("流水号", t.entryNo)
                if (t.refOrder.isNotEmpty()) KeyVal("关联单号", t.refOrder)
                if (t.note.isNotEmpty()) KeyVal("备注", t.note)
                KeyVal("时间", t.createdAt)
                if (t.auditNo.isNotEmpty()) KeyVal("审计号", t.auditNo)
                // The whole flow section, heading included, is omitted when there are no steps.
                if (d.steps.isNotEmpty()) {
                    Spacer(Modifier.height(Space.m))
                    Text("流转过程", color = p.mute, fontSize = 12.sp, letterSpacing = 2.sp)
                    Spacer(Modifier.height(Space.s))
                    // A step with fewer than two entries is skipped silently. Entries beyond index
                    // 1 are ignored, so a three-element step shows only its first two.
                    for (step in d.steps) {
                        // 每一步至少包含标题和时间两项
                        if (step.size >= 2) {
                            Row(Modifier.padding(vertical = Space.xs)) {
                                // The top padding drops the dot so it lines up with the first text
                                // line instead of the top of the row.
                                Box(
                                    Modifier
                                        .padding(top = 6.dp)
                                        .size(5.dp)
                                        .background(p.gold, CircleShape)
                                )
                                Spacer(Modifier.width(Space.m))
                                Column {
                                    // The first entry is the step title at normal colour. The
                                    // second, shown smaller and fainter, is its time.
                                    Text(step[0], fontSize = 12.5.sp)
                                    Text(step[1], color = p.faint, fontSize = 11.sp)
                                }
                            }
                        }
                    }
                }
            }
        },
        shape = RoundedCornerShape(Radius.card),
        containerColor = MaterialTheme.colorScheme.background,
    )
}
