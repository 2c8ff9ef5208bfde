// Stand-in for Alipay as the top-up channel: creates top-up orders (WP), reports their status (expiring
// them after topup_expire_sec), cancels them, and serves a cashier page that only says the order awaits
// payment. It never takes money and never marks an order paid.
package net.ralrerex.wallet.stub

import net.ralrerex.wallet.Money
import net.ralrerex.wallet.TopupCreated
import net.ralrerex.wallet.TopupOrder
import net.ralrerex.wallet.TopupStatus

/** Turns a WP order EX once its time is up; returns the seconds left (0 unless WP). */
fun StubState.expireCheck(t: Topup): Int {
    if (t.status != "WP") return 0
    val left = (t.created + topupExpireSec * 1000L - System.currentTimeMillis()) / 1000
    if (left <= 0) t.status = "EX"
    return left.coerceAtLeast(0).toInt()
}

fun Router.alipayStandIn(s: StubState) {
    post("/api/topup/create") { c ->
        val amt = Money.parse(c.str("amount")) ?: return@post json(TopupCreated(ok = false, error = "金额格式不正确"))
        val t = Topup(s.newOrderNo("T"), c.me.id, amt)
        s.topups[t.orderNo] = t
        val payUrl = "${s.baseUrl}/alipay/cashier?order=${t.orderNo}"
        json(TopupCreated(true, TopupOrder(t.orderNo, amt, "alipay", s.topupExpireSec, payUrl = payUrl), Qr.rows(payUrl)))
    }
    get("/api/topup/status") { c ->
        val t = s.topups[c.q("orderNo")]?.takeIf { it.owner == c.me.id } ?: return@get json(TopupStatus(ok = false))
        val left = s.expireCheck(t)
        json(TopupStatus(true, t.status, left, c.me.balCents))
    }
    post("/api/topup/cancel") { c ->
        val t = s.topups[c.str("orderNo")]?.takeIf { it.owner == c.me.id } ?: return@post fail("订单不存在")
        s.expireCheck(t)
        if (t.status != "WP") return@post fail("订单当前状态不可取消")
        t.status = "CL"
        ok()
    }
    get("/alipay/cashier") { c ->
        val t = s.topups[c.q("order")] ?: return@get html(page("支付宝", "<p>订单不存在</p>"), 404)
        s.expireCheck(t)
        val state = when (t.status) { "WP" -> "等待支付"; "OD" -> "已支付"; "CL" -> "已取消"; else -> "已过期" }
        html(page("支付宝收银台", "<h1>支付宝收银台(模拟)</h1><p>订单号 ${t.orderNo}</p><p>金额 ${yuan(t.amtCents)}</p>" +
            "<p>状态:$state</p><p>此页面为模拟收银台,订单等待支付,不会实际扣款。</p>"))
    }
}
