// Stand-in for the payment gateway a merchant's own server calls (not the app): POST /gateway/cashier/create
// checks appid / secret / amount and opens a cashier order the app then pays; every call leaves an API log row.
package net.ralrerex.wallet.stub

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.ralrerex.wallet.Money

const val GATEWAY_CREATE = "/gateway/cashier/create"

fun Router.gatewayStandIn(s: StubState) {
    post(GATEWAY_CREATE) { c ->
        val t0 = System.nanoTime()
        val appid = c.str("appid")
        val app = s.apps[appid]
        fun refuse(code: String, msg: String): Reply {
            s.apiLog(appid, GATEWAY_CREATE, "", false, code, msg, ((System.nanoTime() - t0) / 1_000_000).toInt())
            return json(buildJsonObject { put("ok", false); put("code", code); put("msg", msg) })
        }
        if (app == null || app.secret.isEmpty() || app.secret != c.str("secret")) return@post refuse("BAD_SECRET", "appid 或密钥错误")
        if (app.status != "active") return@post refuse("APP_INACTIVE", "应用未启用")
        val amt = Money.parse(c.str("amount")) ?: return@post refuse("BAD_AMOUNT", "金额格式不正确")
        val order = CashierOrder(s.newOrderNo("P"), app.appid, app.owner, amt, c.str("subject").trim().ifEmpty { app.name })
        s.orders[order.orderNo] = order
        app.calls += 1
        s.apiLog(appid, GATEWAY_CREATE, order.orderNo, true, "OK", "下单成功", ((System.nanoTime() - t0) / 1_000_000).toInt())
        json(buildJsonObject {
            put("ok", true); put("orderNo", order.orderNo); put("code", ORDER_PREFIX + order.orderNo); put("amtCents", amt)
        })
    }
}
