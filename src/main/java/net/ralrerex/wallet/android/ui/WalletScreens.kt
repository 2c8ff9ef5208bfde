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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.Money
import net.ralrerex.wallet.Tx
import net.ralrerex.wallet.android.UiState
import net.ralrerex.wallet.android.WalletActions

// ========= 总览 / 经营概览 =========
@Composable
fun HomeScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    val shop = state.page == "shop"
    val ov = state.overview
    val me = state.me
    val todo = me?.todo

    PageScaffold(if (shop) "经营概览" else "总览") {
        GoldCard {
            Text("账户余额", color = p.mute, fontSize = 12.sp, letterSpacing = 3.sp)
            Spacer(Modifier.height(Space.s))
            // The overview balance wins; before it loads, the profile balance stands in.
            Text(
                money(ov?.balCents ?: me?.balCents ?: 0L),
                color = p.gold, fontSize = 34.sp, fontWeight = FontWeight.ExtraLight,
            )
            Spacer(Modifier.height(Space.s))
            KeyVal("本月收入", money(ov?.monthInCents ?: 0L))
            KeyVal("本月支出", money(ov?.monthOutCents ?: 0L))
        }
        if (me?.isAdmin == true && todo != null) {
            GoldCard { HomeScreenContent(p, todo, actions)(this) }
        }
        if (shop) {
            if (ov != null) GoldCard { HomeBizStats(p, ov, state) }
        } else {
            GoldCard { HomeQuickActions(p, actions) }
        }
        val recent = (if (shop) ov?.recentRecv else ov?.recent).orEmpty()
        GoldCard {
            Text(if (shop) "最近收款" else "最近交易", color = p.mute, fontSize = 12.sp, letterSpacing = 3.sp)
            Spacer(Modifier.height(Space.s))
            if (recent.isEmpty()) {
                Text("暂无交易记录", color = p.faint, fontSize = 12.sp, modifier = Modifier.padding(vertical = Space.s))
            }
            recent.forEach { t -> TxRow(t) { actions.openTxDetail(t.entryNo) } }
        }
    }
}

/** 一行交易：类型 · 对方 / 时间，右侧带符号金额；整行可点开详情。 */
@Composable
private fun TxRow(t: Tx, onClick: () -> Unit) {
    val p = LocalPalette.current
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(top = Space.s)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    t.typeCN + if (t.counterparty.isNotEmpty()) " · ${t.counterparty}" else "",
                    fontSize = 13.5.sp,
                )
                Text(t.createdAt, color = p.faint, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
            }
            Spacer(Modifier.width(Space.s))
            Text(
                (if (t.isIn) "+" else "−") + money(t.amtCents),
                color = if (t.isIn) p.gold else MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
            )
        }
        Spacer(Modifier.height(Space.s))
        HorizontalDivider(color = p.line2)
    }
}

// ========= 收款码 =========
@Composable
fun ReceiveScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    val rc = state.receive
    val me = state.me
    var amount by remember { mutableStateOf("") }

    PageScaffold("收款码") {
        GoldCard {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                if (me != null) {
                    Text(me.name, fontSize = 17.sp, fontWeight = FontWeight.Light, letterSpacing = 2.sp)
                    Text("云雀ID ${me.id}", color = p.mute, fontSize = 12.sp, modifier = Modifier.padding(top = 3.dp))
                    Spacer(Modifier.height(Space.m))
                }
                QrView(rc?.qr.orEmpty())
                Spacer(Modifier.height(Space.m))
                if (rc == null) {
                    Text("正在生成…", color = p.faint, fontSize = 12.sp)
                } else if (rc.amtCents > 0) {
                    Text(money(rc.amtCents), color = p.gold, fontSize = 26.sp, fontWeight = FontWeight.ExtraLight)
                } else {
                    Text("未设置金额,由付款方输入", color = p.mute, fontSize = 12.sp)
                }
                if (rc != null && rc.payload.isNotEmpty()) {
                    Spacer(Modifier.height(Space.s))
                    SelectionContainer {
                        Text(rc.payload, color = p.faint, fontSize = 11.sp, textAlign = TextAlign.Center)
                    }
                }
            }
        }
        AmountField(amount, { amount = it }, "固定金额(可选)")
        Row(horizontalArrangement = Arrangement.spacedBy(Space.s)) {
            GoldButton("设置金额", Modifier.weight(1f)) { actions.loadReceive(amount) }
            LineButton("清除金额", Modifier.weight(1f)) {
                amount = ""
                actions.loadReceive("")
            }
        }
    }
}

// ========= 扫一扫 =========
@Composable
fun ScanScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    val scan = state.scan
    var code by remember { mutableStateOf("") }
    // Re-seeded for every new scan result: a person code carrying an amount pre-fills it.
    var amount by remember(scan) {
        mutableStateOf(if (scan != null && scan.amtCents > 0) Money.yuan(scan.amtCents) else "")
    }

    PageScaffold("扫一扫") {
        if (scan == null) {
            LineField(code, { code = it }, "收款码内容 / 云雀ID", placeholder = "粘贴收款码内容或输入对方云雀ID")
            GoldButton("识别", Modifier.fillMaxWidth(), enabled = !state.scanning) { actions.resolveCode(code) }
            if (state.scanning) Text("识别中…", color = p.mute, fontSize = 12.sp)
            if (state.scanError.isNotEmpty()) Text(state.scanError, color = p.warn, fontSize = 12.sp)
        } else {
            GoldCard { ScanConfirmGoldCardContent(p, scan)(this) }
            if (scan.mode == "order") {
                KeyVal("支付金额", money(scan.amtCents), p.gold)
            } else {
                AmountField(amount, { amount = it }, "付款金额")
            }
            KeyVal("可用余额", money(scan.balCents))
            val fee = state.cfg?.feeLine
            NoteBox(if (fee != null) "手续费 $fee,手续费由收款方承担" else "手续费由收款方承担")
            if (!scan.payable) Text(scan.statusText, color = p.warn, fontSize = 12.sp)
            if (scan.mode == "order") {
                GoldButton("确认支付", Modifier.fillMaxWidth()) { actions.payScanned("") }
            } else {
                GoldButton("确认付款", Modifier.fillMaxWidth()) { actions.payScanned(amount) }
            }
            LineButton("重新识别", Modifier.fillMaxWidth()) { actions.clearScan() }
        }
    }
}

// ========= 转账 =========
@Composable
fun TransferScreen(state: UiState, actions: WalletActions) {
    var to by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }

    PageScaffold("转账") {
        state.me?.let { KeyVal("可用余额", money(it.balCents)) }
        LineField(to, { to = it }, "对方云雀ID", placeholder = "输入对方的云雀ID")
        AmountField(amount, { amount = it }, "转账金额")
        LineField(note, { note = it }, "备注", placeholder = "选填")
        GoldButton("下一步", Modifier.fillMaxWidth()) { actions.transfer(to.trim(), amount, note) }
        val th = state.cfg?.thresholdCents
        NoteBox(if (th != null) "转账免手续费,单笔超过 ${money(th)} 需两步认证" else "转账免手续费")
    }
}

// ========= 充值 =========
@Composable
fun TopupScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    val order = state.topup
    var amount by remember { mutableStateOf("") }

    PageScaffold("充值") {
        state.me?.let { KeyVal("当前余额", money(it.balCents)) }
        if (order == null) {
            AmountField(amount, { amount = it }, "充值金额")
            GoldButton("生成支付宝付款码", Modifier.fillMaxWidth(), enabled = !state.busy) { actions.createTopup(amount) }
        } else {
            GoldCard {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    QrView(state.topupQr)
                    Spacer(Modifier.height(Space.m))
                    Text(money(order.amtCents), color = p.gold, fontSize = 26.sp, fontWeight = FontWeight.ExtraLight)
                    Spacer(Modifier.height(Space.s))
                    Text("等待支付宝付款…", color = p.gray, fontSize = 13.sp, letterSpacing = 1.sp)
                    Text(
                        "请在 ${order.expiresSec} 秒内完成支付,到账后自动更新余额",
                        color = p.mute, fontSize = 12.sp, textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 3.dp),
                    )
                }
                Spacer(Modifier.height(Space.s))
                KeyVal("订单号", order.orderNo)
                KeyVal("充值金额", money(order.amtCents))
            }
            LineButton("取消订单", Modifier.fillMaxWidth()) { actions.cancelTopup() }
        }
    }
}

// ========= 提现 =========
@Composable
fun WithdrawScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    val ws = state.withdrawSources
    var selected by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }

    PageScaffold("提现", "原路退回支付宝") {
        state.me?.let { KeyVal("可用余额", money(it.balCents)) }
        when {
            ws == null -> NoteBox("正在读取…")
            !ws.alipayBound -> NoteBox("请先在「我的 → 支付宝绑定」绑定支付宝")
            ws.sources.isEmpty() -> NoteBox("暂无可原路退回的充值")
            else -> {
                // A pick that is no longer among the loaded sources counts as no pick.
                val picked = ws.sources.firstOrNull { it.orderNo == selected }?.orderNo
                Text("选择原充值订单", color = p.mute, fontSize = 12.sp, letterSpacing = 2.sp)
                ws.sources.forEach { s ->
                    val on = s.orderNo == picked
                    Row(
                        Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(Radius.chip))
                            .border(1.dp, if (on) p.gold else p.line2, RoundedCornerShape(Radius.chip))
                            .clickable { selected = s.orderNo }
                            .padding(Space.m),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            Modifier.size(13.dp).border(1.dp, if (on) p.gold else p.line, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) { if (on) Box(Modifier.size(5.dp).background(p.gold, CircleShape)) }
                        Spacer(Modifier.width(Space.m))
                        Column(Modifier.weight(1f)) {
                            Text(s.orderNo, color = if (on) p.gold else MaterialTheme.colorScheme.onBackground, fontSize = 12.5.sp)
                            Text(s.paidAt, color = p.faint, fontSize = 11.sp)
                        }
                        Text("可退 " + money(s.remainCents), color = if (on) p.gold else p.gray, fontSize = 12.5.sp)
                    }
                }
                AmountField(amount, { amount = it }, "提现金额")
                KeyVal("手续费", if (ws.feeFree) "免手续费" else state.cfg?.feeLine ?: "—")
                GoldButton("提现", Modifier.fillMaxWidth(), enabled = picked != null) {
                    actions.withdraw(amount, picked ?: return@GoldButton)
                }
            }
        }
    }
}

// ========= 账单 =========
@Composable
fun BillsScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    val bills = state.bills
    var type by remember { mutableStateOf("all") }
    var range by remember { mutableStateOf("all") }
    var q by remember { mutableStateOf("") }
    val lgCat = remember { mutableStateOf("\u9910\u996e") }
    val lgAmount = remember { mutableStateOf("") }
    val lgNote = remember { mutableStateOf("") }
    val showLedger = remember { mutableStateOf(false) }

    PageScaffold("账单") {
        FilterChips(listOf("all" to "全部", "in" to "收入", "out" to "支出", "ledger" to "记账"), type) {
            type = it
            actions.loadBills(type, range, q.trim())
        }
        FilterChips(listOf("all" to "全部", "today" to "今日", "week" to "近7天", "month" to "本月"), range) {
            range = it
            actions.loadBills(type, range, q.trim())
        }
        LineField(q, { q = it }, "搜索流水号 / 对方 / 备注")
        Row(horizontalArrangement = Arrangement.spacedBy(Space.s)) {
            LineButton("搜索", Modifier.weight(1f)) { actions.loadBills(type, range, q.trim()) }
            LineButton("记一笔", Modifier.weight(1f)) { showLedger.value = !showLedger.value }
        }
        if (showLedger.value) {
            GoldCard { BillsScreenContent(actions, p, lgCat, lgAmount, lgNote, showLedger)(this) }
        }
        if (bills != null) {
            Text(
                "收入 ${money(bills.inCents)} · 支出 ${money(bills.outCents)} · 共 ${bills.count} 笔",
                color = p.mute, fontSize = 12.sp,
            )
            if (bills.rows.isEmpty()) NoteBox("暂无账单记录")
            Column { bills.rows.forEach { t -> TxRow(t) { actions.openTxDetail(t.entryNo) } } }
        }
    }
}

/** 筛选胶囊：选中项金色描边，样式同记账分类。 */
@Composable
private fun FilterChips(items: List<Pair<String, String>>, active: String, onPick: (String) -> Unit) {
    val p = LocalPalette.current
    Row(horizontalArrangement = Arrangement.spacedBy(Space.s)) {
        items.forEach { (key, label) ->
            val on = key == active
            Box(
                Modifier.clip(CircleShape)
                    .border(1.dp, if (on) p.gold else p.line2, CircleShape)
                    .clickable { onPick(key) }
                    .padding(horizontal = 10.dp, vertical = 5.dp),
            ) { Text(label, color = if (on) p.gold else p.gray, fontSize = 11.sp) }
        }
    }
}

// ========= 结算对账 / 对账中心 =========
@Composable
fun ReconScreen(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    PageScaffold(if (state.page == "settle") "结算对账" else "对账中心", "按日汇总收款") {
        if (state.recon.isEmpty()) NoteBox("暂无结算记录")
        state.recon.forEach { row ->
            GoldCard { ReconRowContent(row, p).run { invoke() } }
        }
    }
}
