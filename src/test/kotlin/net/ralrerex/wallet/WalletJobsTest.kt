package net.ralrerex.wallet

import android.os.Looper
import net.ralrerex.wallet.stub.GATEWAY_CREATE
import net.ralrerex.wallet.stub.Totp
import net.ralrerex.wallet.stub.nowTs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate

/** The wallet's jobs driven from MainActivity against the stub server. */
class WalletJobsTest : AppTest() {
    private val alice get() = st.accounts.getValue("U10001")
    private val code = "收款码内容 / 云雀ID"

    private fun tabs(sys: Sys, ident: Ident) = Nav.bottomFor(sys, ident).forEach { see(it.tab(false)) }
    /** Lets 3 s of main-looper time pass: one round of the app's top-up status poll. */
    private fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    /** What a merchant's server does: opens a cashier order at the gateway with bob's app; returns its code. */
    private fun gatewayOrder(amount: String): String {
        val app = st.apps.values.first { it.name == "周记小店" }
        val reply = http(GATEWAY_CREATE, """{"appid":"${app.appid}","secret":"${app.secret}","amount":"$amount","subject":"拿铁"}""")
        return Regex("jnqj://order/\\w+").find(reply.second)!!.value
    }

    /** System and identity tabs land where Nav says; to-do lines jump to admin pages. */
    @Test fun headerTabsAndAdminTodoLines() {
        synchronized(st) { st.post("U10001", "withdraw", "out", 10_000, 400) }
        launch("admin")
        tabs(Sys.WALLET, Ident.CONSUMER)
        tap("商家"); see("经营概览"); tabs(Sys.WALLET, Ident.MERCHANT)
        tap("金牛支付"); see("应用与密钥"); tabs(Sys.PAY, Ident.MERCHANT); gone("消费者")
        tap("服务端"); see("风控概览"); tabs(Sys.ADMIN, Ident.MERCHANT); gone("我的")
        tap("金牛钱包", 1); see("经营概览")
        tap("1 \u4e2a\u5546\u6237\u5e94\u7528\u5f85\u5ba1\u6279"); see("风控概览")
        tap("金牛钱包", 1); tap("1 \u7b14\u63d0\u73b0 RD \u9000\u6b3e\u4e2d \u2192"); see("服务端 · 人工结单")
    }

    /** Home balance and recent rows, a quick action, the merchant's stats; no admin tab for a user. */
    @Test fun homeAndMerchantOverview() {
        synchronized(st) { st.payment(alice, st.accounts.getValue("U10002"), 10_000, 400, "pay") }
        launch("bob")
        see("¥1,054.53"); see("收款 · alice"); see("充值 · 支付宝"); see("金牛支付"); gone("服务端")
        tap("商家"); see("¥100.00 · 1 笔"); see("¥265.50"); see("¥10.97")
        tap("消费者"); tap("转账"); see("对方云雀ID")
    }

    /** The receive code, then with a fixed amount, then cleared. */
    @Test fun receiveCodeWithAndWithoutAmount() {
        launch("alice")
        tap("收款"); see("云雀ID U10001"); see("jnqj://pay?uid=U10001"); see("未设置金额,由付款方输入")
        type("固定金额(可选)", "12.5"); tap("设置金额")
        see("jnqj://pay?uid=U10001&amt=1250"); see("¥12.50")
        tap("清除金额"); see("jnqj://pay?uid=U10001")
    }

    /** A person code above the threshold (pay password + TOTP), then a gateway order at its own amount. */
    @Test fun scanPaysPersonWithTotpAndGatewayOrder() {
        val secret = Totp.newSecret()
        synchronized(st) { alice.tfaOn = true; alice.tfaSecret = secret }
        val order = gatewayOrder("35.80")
        launch("alice")
        tap("扫码"); type(code, "jnqj://pay?uid=U10002&amt=60000"); tap("识别")
        see("U10002"); see("600.00"); tap("确认付款"); see("手续费 ¥19.00")
        payWith(totp = Totp.code(secret)); see("付款成功"); tap("完成")
        assertEquals(423_450L, bal("alice")); assertEquals(153_953L, bal("bob"))
        type(code, order); tap("识别"); see("拿铁 · " + order.substringAfterLast("/")); see("¥35.80")
        tap("确认支付"); type("支付密码", "123456"); tap("确认支付", 1)
        see("付款成功"); see("周记小店")
        assertEquals(419_870L, bal("alice")); assertEquals(157_326L, bal("bob"))
        assertEquals("OD", st.orders.values.single().status)
    }

    /** Scan-and-pay errors: empty code, unknown code, short balance, a short password, a wrong password. */
    @Test fun scanErrorsShowTheirMessages() {
        launch("alice")
        tap("扫码"); tap("识别"); see("请对准收款码,或粘贴收款码内容 / 云雀ID")
        type(code, "U99999"); tap("识别"); see("未找到对应的收款方或订单")
        type(code, "U10002"); tap("识别")
        type("付款金额", "5000"); tap("确认付款"); see("余额不足,还差 ¥165.50 元")
        type("付款金额", "10"); tap("确认付款"); payWith("12345"); see("请输入 6 位支付密码")
        payWith("654321"); see("支付密码不正确")
        assertEquals(483_450L, bal("alice"))
    }

    /** A transfer with a note moves both balances and takes no fee. */
    @Test fun transferMovesBothBalancesWithoutFee() {
        launch("alice")
        tap("转账"); type("对方云雀ID", "U10002"); type("转账金额", "50"); type("备注", "午饭"); tap("下一步")
        see("转账给 U10002 · 免手续费"); payWith(); see("转账成功"); see("午饭")
        assertEquals(478_450L, bal("alice")); assertEquals(100_853L, bal("bob"))
    }

    /** An order with its QR polls unpaid, cancel clears it; a paid order credits the balance. */
    @Test fun topupPollsCancelsAndCredits() {
        launch("alice")
        tap("充值"); type("充值金额", "200"); tap("生成支付宝付款码"); see("等待支付宝付款…")
        val first = st.topups.values.last()
        assertEquals(20_000L, first.amtCents)
        poll(); see("等待支付宝付款…")
        tap("取消订单"); see("生成支付宝付款码")
        rule.waitUntil(5_000) { synchronized(st) { first.status } == "CL" }
        type("充值金额", "300"); tap("生成支付宝付款码"); see("¥300.00")
        val t = st.topups.values.last()
        synchronized(st) {
            t.status = "OD"; t.paidAt = nowTs(); t.remainCents = t.amtCents
            st.post(t.owner, "topup", "in", t.amtCents, counterparty = "支付宝", refOrder = t.orderNo, paidAt = t.paidAt)
        }
        poll(); see("充值已到账"); see("¥5,134.50")
    }

    /** No Alipay, no withdrawal; then source, the fee rule, the pay dialog, an RD entry. */
    @Test fun withdrawToAlipayIsRefundingAndLowersBalance() {
        val ali = alice.alipay
        synchronized(st) { alice.alipay = null }
        launch("alice")
        tap("提现"); see("请先在「我的 → 支付宝绑定」绑定支付宝")
        synchronized(st) { alice.alipay = ali }
        tap("总览"); tap("提现"); tap("可退 ¥2,000.00")
        type("提现金额", "1"); tap("提现", 1); see("提现金额不足以覆盖最低手续费")
        type("提现金额", "100"); tap("提现", 1); see("手续费 ¥4.00"); payWith()
        see("提现已提交"); see("¥96.00"); tap("完成"); see("可退 ¥1,900.00")
        val src = st.topups.values.first { it.amtCents == 200_000L }
        val e = st.entries.last()
        assertEquals(listOf("withdraw", "RD", 10_000L, 400L, src.orderNo), listOf(e.type, e.status, e.amtCents, e.feeCents, e.refOrder))
        assertEquals(473_450L, bal("alice")); assertEquals(190_000L, src.remainCents)
    }

    /** Type/range/search filters with the server's totals, a row's steps, a ledger entry that keeps the balance. */
    @Test fun billsFilterDetailAndLedger() {
        launch("alice")
        tap("账单"); see("收入 ¥5,000.00 · 支出 ¥165.50 · 共 4 笔")
        tap("支出"); see("收入 ¥0.00 · 支出 ¥165.50 · 共 2 笔")
        tap("今日"); see("暂无账单记录")
        tap("全部", 1); see("收入 ¥0.00 · 支出 ¥165.50 · 共 2 笔"); type("搜索流水号 / 对方 / 备注", "支付宝"); tap("全部", 0)
        see("收入 ¥5,000.00 · 支出 ¥0.00 · 共 2 笔")
        tap("充值 · 支付宝"); see("流转过程"); see("支付宝支付"); see("充值到账"); tap("关闭")
        tap("记一笔"); type("\u91d1\u989d", "25"); tap("\u4ea4\u901a"); tap("\u6dfb\u52a0\u8bb0\u8d26"); see("已记一笔")
        see("收入 ¥5,000.00 · 支出 ¥190.50 · 共 5 笔")
        assertEquals(listOf("ledger", "\u4ea4\u901a", 2_500L), st.entries.last().let { listOf(it.type, it.cat, it.amtCents) })
        assertEquals(483_450L, bal("alice"))
    }

    /** The merchant's settlement rows per day, from bob's two receipts. */
    @Test fun settlementShowsPerDayRows() {
        launch("bob")
        tap("商家"); tap("对账"); see("结算对账")
        see(LocalDate.now().minusDays(1).toString()); see("¥45.50"); see("-¥2.37"); see("¥43.13")
        see(LocalDate.now().minusDays(2).toString()); see("¥120.00"); see("-¥4.60"); see("¥115.40")
    }
}
