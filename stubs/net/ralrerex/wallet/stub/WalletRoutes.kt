// Stand-in for the wallet's server: the /api session and wallet endpoints (me, device, overview, bills,
// tx detail, ledger, receive/resolve codes, pay, cashier pay, transfer, withdraw, recon).
package net.ralrerex.wallet.stub

import net.ralrerex.wallet.ActionResult
import net.ralrerex.wallet.Bills
import net.ralrerex.wallet.BizStat
import net.ralrerex.wallet.Me
import net.ralrerex.wallet.MeResponse
import net.ralrerex.wallet.Money
import net.ralrerex.wallet.Overview
import net.ralrerex.wallet.ReceiveCode
import net.ralrerex.wallet.Recon
import net.ralrerex.wallet.ReconRow
import net.ralrerex.wallet.ResolveResult
import net.ralrerex.wallet.Success
import net.ralrerex.wallet.TodoCount
import net.ralrerex.wallet.TxDetail
import net.ralrerex.wallet.WithdrawSource
import net.ralrerex.wallet.WithdrawSources
import java.time.LocalDate

const val PAY_PREFIX = "jnqj://pay?uid="
const val ORDER_PREFIX = "jnqj://order/"

/**
 * The pay-password and large-amount 2FA checks shared by every money movement; null when they pass.
 * [amt] null (unparsable) skips the 2FA check.
 */
fun StubState.checkPayAuth(a: Account, amt: Long?, payPw: String, totp: String): Reply? {
    if (a.payPw == null) return fail("请先设置支付密码", "need_paypw_setup")
    if (a.payPw != payPw) return fail("支付密码不正确")
    if (amt != null && amt > thresholdCents) {
        if (!a.tfaOn) return fail("大额交易需先开启两步认证", "need2fa_setup")
        if (totp.isBlank()) return fail("请输入动态码", "need2fa_code")
        if (!Totp.verify(a.tfaSecret, totp)) return fail("动态码不正确")
    }
    return null
}

/** A receive payload ("jnqj://pay?uid=U10001&amt=100") or a bare user id → the account. */
fun StubState.findPerson(code: String): Account? {
    val c = code.trim()
    val id = if (c.startsWith(PAY_PREFIX)) c.removePrefix(PAY_PREFIX).substringBefore("&") else c
    return accounts[id]
}

fun StubState.findOrder(code: String): CashierOrder? = orders[code.trim().removePrefix(ORDER_PREFIX)]

fun orderStatusText(status: String) = if (status == "OD") "订单已支付" else "订单已关闭"

fun StubState.meOf(a: Account) = Me(
    id = a.id, name = a.name, realName = a.realName, role = a.role, phone = a.phone, region = a.region,
    created = a.created, balCents = a.balCents, tfa = a.tfaOn, tfaApp = a.tfaApp, payPwSet = a.payPw != null,
    policyAgreed = a.policyAgreed, alipay = a.alipay, unread = unread(a.id),
    todo = if (a.isAdmin) TodoCount(pendingApps(), pendingWithdrawals()) else null,
)

private fun steps(s: StubState, e: Entry): List<List<String>> = when (e.type) {
    "withdraw" -> listOfNotNull(
        listOf("发起提现", e.createdAt),
        listOf("退款中", e.createdAt),
        when (e.status) {
            "CD" -> listOf("已退款", e.paidAt ?: "")
            "UD" -> listOf("退款失败,已退回余额", e.paidAt ?: "")
            else -> null
        },
    )
    "topup" -> listOf(listOf("支付宝支付", s.topups[e.refOrder]?.paidAt?.ifEmpty { null } ?: e.createdAt), listOf("充值到账", e.createdAt))
    "receive" -> listOf(listOf("付款方支付", e.createdAt), listOf("扣除手续费 ${yuan(e.feeCents)}", e.createdAt), listOf("到账 ${yuan(e.amtCents - e.feeCents)}", e.createdAt))
    "pay", "transfer" -> listOf(listOf(if (e.isIn) "收到转账" else "发起${e.tx().typeCN}", e.createdAt), listOf("完成", e.createdAt))
    "refund" -> listOf(listOf("退款到账", e.createdAt))
    else -> listOf(listOf(e.tx().typeCN, e.createdAt))
}

fun Router.walletRoutes(s: StubState) {
    // ── session ──
    get("/api/me") { c ->
        json(MeResponse(ok = true, me = s.meOf(c.me), config = s.publicConfig(), version = s.release?.version ?: ""))
    }
    post("/api/logout") { c -> s.sessions.remove(c.token); ok() }
    post("/api/device") { c ->
        val a = c.me
        val platform = c.str("platform"); val model = c.str("model"); val version = c.str("version")
        if (a.devices.none { it.platform == platform && it.model == model }) {
            a.devices += Device(platform, model)
            s.notify(a.id, "security", "新设备登录", "你的账户在新设备 $platform $model 上登录", "mine")
        }
        s.audit(a.id, "device", "$platform $model $version", c.ip)
        ok()
    }

    // ── wallet ──
    get("/api/overview") { c ->
        val a = c.me
        val mine = s.entriesOf(a.id)
        val moving = mine.filter { it.type != "ledger" }
        val month = LocalDate.now().toString().take(7)
        val day = today()
        val recv = mine.filter { it.type == "receive" }
        val todayRecv = recv.filter { it.createdAt.startsWith(day) }
        json(Overview(
            ok = true, balCents = a.balCents,
            monthInCents = moving.filter { it.isIn && it.createdAt.startsWith(month) }.sumOf { it.amtCents },
            monthOutCents = moving.filter { !it.isIn && it.createdAt.startsWith(month) }.sumOf { it.amtCents },
            spark = (6L downTo 0L).map { d ->
                val date = LocalDate.now().minusDays(d).toString()
                moving.filter { it.createdAt.startsWith(date) }.sumOf { it.effect }
            },
            recent = mine.take(5).map { it.tx() },
            recentRecv = recv.take(5).map { it.tx() },
            tfa = a.tfaOn,
            biz = BizStat(todayRecv.sumOf { it.amtCents }, todayRecv.size, recv.sumOf { it.amtCents }, recv.sumOf { it.feeCents }),
        ))
    }
    get("/api/bills") { c ->
        val type = c.q("type").ifEmpty { "all" }
        val range = c.q("range").ifEmpty { "all" }
        val q = c.q("q").trim()
        val now = LocalDate.now()
        val rows = s.entriesOf(c.me.id).filter { e ->
            val typeOk = when (type) { "all" -> true; "in" -> e.isIn; "out" -> !e.isIn; else -> e.type == type }
            val date = e.createdAt.take(10)
            val rangeOk = when (range) {
                "today" -> date == now.toString()
                "week" -> date >= now.minusDays(6).toString()
                "month" -> date.startsWith(now.toString().take(7))
                else -> true
            }
            val qOk = q.isEmpty() || listOf(e.entryNo, e.counterparty, e.note, e.cat).any { it.contains(q, ignoreCase = true) }
            typeOk && rangeOk && qOk
        }
        json(Bills(true, rows.map { it.tx() }, rows.filter { it.isIn }.sumOf { it.amtCents },
            rows.filter { !it.isIn }.sumOf { it.amtCents }, rows.size))
    }
    get("/api/tx") { c ->
        val e = s.entries.find { it.entryNo == c.q("entryNo") && it.owner == c.me.id }
            ?: return@get json(TxDetail(ok = false))
        json(TxDetail(true, e.tx(), steps(s, e)))
    }
    post("/api/ledger") { c ->
        val amt = Money.parse(c.str("amount")) ?: return@post fail("金额格式不正确")
        val e = s.post(c.me.id, "ledger", "out", amt, cat = c.str("cat").trim(), note = c.str("note").trim())
        ok(ActionResult(ok = true, balCents = c.me.balCents, suc = Success("记账成功", yuan(amt), listOf(listOf("流水号", e.entryNo)))))
    }
    get("/api/receive") { c ->
        val amt = Money.parse(c.q("amount"))
        val payload = PAY_PREFIX + c.me.id + (if (amt != null) "&amt=$amt" else "")
        json(ReceiveCode(true, payload, Qr.rows(payload), amt ?: 0))
    }
    get("/api/resolve") { c ->
        val a = c.me
        val code = c.q("code").trim()
        val order = s.findOrder(code)
        val person = if (order == null) s.findPerson(code) else null
        when {
            order != null -> {
                val merchant = s.accounts[order.merchant]
                json(ResolveResult(
                    ok = true, mode = "order", id = order.merchant, orderNo = order.orderNo, amtCents = order.amtCents,
                    title = order.subject, name = merchant?.name ?: "", status = order.status, balCents = a.balCents,
                    self = order.merchant == a.id, payable = order.status == "WP",
                    statusText = if (order.status == "WP") "" else orderStatusText(order.status),
                    shortCents = maxOf(0, order.amtCents - a.balCents),
                ))
            }
            person != null -> {
                val amt = if (code.startsWith(PAY_PREFIX)) code.substringAfter("&amt=", "").substringBefore("&").toLongOrNull() ?: 0 else 0
                val self = person.id == a.id
                json(ResolveResult(
                    ok = true, mode = "person", id = person.id, name = person.name, amtCents = amt, self = self,
                    balCents = a.balCents, payable = !self, statusText = if (self) "不能向自己付款" else "",
                ))
            }
            else -> json(ResolveResult(ok = false, error = "未找到对应的收款方或订单"))
        }
    }
    post("/api/pay") { c ->
        val a = c.me
        if (a.frozen) return@post fail("账户已冻结,无法付款")
        val amt = Money.parse(c.str("amount"))
        s.checkPayAuth(a, amt, c.str("payPw"), c.str("totp"))?.let { return@post it }
        val to = s.findPerson(c.str("to")) ?: return@post fail("收款方不存在")
        if (to.id == a.id) return@post fail("不能向自己付款")
        if (amt == null) return@post fail("金额格式不正确")
        val fee = s.feeOf(amt)
        if (amt <= fee) return@post fail("金额不足以覆盖手续费")
        if (a.balCents < amt) return@post fail("余额不足")
        val e = s.payment(a, to, amt, fee, "pay")
        ok(ActionResult(ok = true, balCents = a.balCents, suc = Success("付款成功", yuan(amt), listOf(
            listOf("收款方", to.name), listOf("手续费(收款方承担)", yuan(fee)), listOf("流水号", e.entryNo)))))
    }
    post("/api/cashier/pay") { c ->
        val a = c.me
        if (a.frozen) return@post fail("账户已冻结,无法付款")
        val order = s.findOrder(c.str("orderNo"))
        s.checkPayAuth(a, order?.amtCents, c.str("payPw"), c.str("totp"))?.let { return@post it }
        if (order == null) return@post fail("订单不存在")
        if (order.status != "WP") return@post fail(orderStatusText(order.status))
        val merchant = s.accounts[order.merchant] ?: return@post fail("商户不存在")
        if (merchant.id == a.id) return@post fail("不能向自己付款")
        val amt = order.amtCents
        val fee = s.feeOf(amt)
        if (amt <= fee) return@post fail("金额不足以覆盖手续费")
        if (a.balCents < amt) return@post fail("余额不足")
        val app = s.apps[order.appid]
        val label = app?.name ?: merchant.name
        val e = s.payment(a, merchant, amt, fee, "pay", order.subject, order.orderNo, label)
        order.status = "OD"
        ok(ActionResult(ok = true, balCents = a.balCents, returnUrl = app?.ret ?: "", suc = Success("付款成功", yuan(amt), listOf(
            listOf("商户", label), listOf("商品", order.subject), listOf("订单号", order.orderNo), listOf("流水号", e.entryNo)))))
    }
    post("/api/transfer") { c ->
        val a = c.me
        if (a.frozen) return@post fail("账户已冻结,无法付款")
        val amt = Money.parse(c.str("amount"))
        s.checkPayAuth(a, amt, c.str("payPw"), c.str("totp"))?.let { return@post it }
        val to = s.findPerson(c.str("to")) ?: return@post fail("收款方不存在")
        if (to.id == a.id) return@post fail("不能向自己转账")
        if (amt == null) return@post fail("金额格式不正确")
        if (a.balCents < amt) return@post fail("余额不足")
        val note = c.str("note").trim()
        val e = s.payment(a, to, amt, 0, "transfer", note)
        ok(ActionResult(ok = true, balCents = a.balCents, suc = Success("转账成功", yuan(amt), listOfNotNull(
            listOf("收款方", to.name), if (note.isNotEmpty()) listOf("备注", note) else null, listOf("流水号", e.entryNo)))))
    }
    get("/api/withdraw/sources") { c ->
        val rows = s.topups.values.filter { it.owner == c.me.id && it.status == "OD" && it.remainCents > 0 }
            .map { WithdrawSource(it.orderNo, it.remainCents, it.amtCents, it.paidAt) }
        json(WithdrawSources(true, rows, c.me.alipay != null, s.feeFree))
    }
    post("/api/withdraw") { c ->
        val a = c.me
        if (a.frozen) return@post fail("账户已冻结,无法提现")
        val alipay = a.alipay ?: return@post fail("请先绑定支付宝")
        val amt = Money.parse(c.str("amount")) ?: return@post fail("金额格式不正确")
        val src = s.topups[c.str("srcOrder")]?.takeIf { it.owner == a.id && it.status == "OD" }
            ?: return@post fail("充值订单不存在")
        if (src.remainCents < amt) return@post fail("超出该笔充值可退金额")
        val fee = s.feeOf(amt)
        if (amt <= fee) return@post fail("金额不足以覆盖手续费")
        s.checkPayAuth(a, amt, c.str("payPw"), c.str("totp"))?.let { return@post it }
        if (a.balCents < amt) return@post fail("余额不足")
        val e = s.post(a.id, "withdraw", "out", amt, fee, "支付宝 ${alipay.account}", "提现至支付宝", refOrder = src.orderNo)
        src.remainCents -= amt
        ok(ActionResult(ok = true, balCents = a.balCents, suc = Success("提现已提交", yuan(amt), listOf(
            listOf("到账账户", "支付宝 ${alipay.account}"), listOf("手续费", yuan(fee)), listOf("到账金额", yuan(amt - fee)),
            listOf("状态", "退款中"), listOf("流水号", e.entryNo)))))
    }
    get("/api/recon") { c ->
        val mine = s.entriesOf(c.me.id)
        val rows = mine.filter { it.type == "receive" }.groupBy { it.createdAt.take(10) }.map { (day, es) ->
            val gross = es.sumOf { it.amtCents }
            val fee = es.sumOf { it.feeCents }
            val refund = mine.filter { it.type == "refund" && !it.isIn && it.createdAt.startsWith(day) }.sumOf { it.amtCents }
            ReconRow(day, es.size, gross, fee, refund, gross - fee - refund)
        }.sortedByDescending { it.day }
        json(Recon(true, rows))
    }
}
