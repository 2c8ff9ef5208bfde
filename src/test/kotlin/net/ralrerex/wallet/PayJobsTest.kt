package net.ralrerex.wallet

import androidx.lifecycle.ViewModelProvider
import net.ralrerex.wallet.android.WalletViewModel
import net.ralrerex.wallet.stub.GATEWAY_CREATE
import net.ralrerex.wallet.stub.ORDER_PREFIX
import net.ralrerex.wallet.stub.today
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** J20, J21 and the pay side of J12, as bob (owner of 周记小店 and 周记外卖). */
class PayJobsTest : AppTest() {
    private fun until(c: () -> Boolean) = rule.waitUntil(10_000, c)

    @Test fun openAppApplyEditApproveToggleResetDelete() {
        launch("bob"); tap("金牛支付"); tap("申请新应用")
        type("应用名称", "周记咖啡"); type("网站域名", "cafe.bob.test"); type("异步通知地址", "https://cafe.bob.test/n")
        type("同步返回地址", "https://cafe.bob.test/r"); type("申请理由", "咖啡外带"); tap("提交申请"); see("周记咖啡")
        val app = st.apps.values.last()
        assertEquals(listOf("U10002", "pending", "https://cafe.bob.test/n", "咖啡外带"), listOf(app.owner, app.status, app.notify, app.reason))
        tap("编辑"); type("应用名称", "周记咖啡馆"); type("同步返回地址", "https://cafe.bob.test/back"); tap("保存")
        see("周记咖啡馆"); assertEquals("https://cafe.bob.test/back", app.ret)
        synchronized(st) { st.reviewApp(st.accounts.getValue("A00001"), app, "active", "", "127.0.0.1") }
        tap("文档"); tap("应用"); see(app.secret)
        tap("停用"); tap("确认停用"); see("已停用"); assertEquals("disabled", app.status)
        tap("启用"); tap("确认启用"); until { app.status == "active" }
        val old = app.secret
        tap("重置密钥"); type("支付密码", "12"); tap("确认重置"); see("请输入 6 位支付密码")
        type("支付密码", "123456"); tap("确认重置"); until { app.secret != old }; see(app.secret)
        scenario.onActivity { ViewModelProvider(it, WalletViewModel.factory(it))[WalletViewModel::class.java].deleteOpenApp(app.appid) }
        see("仅可删除已驳回或已停用的应用")
        tap("停用"); tap("确认停用"); tap("删除"); tap("确认删除"); gone("周记咖啡馆")
        assertFalse(app.appid in st.apps)
    }

    @Test fun apiDocsMatchTheGatewayAndSandboxHint() {
        launch("bob"); tap("金牛支付"); tap("文档")
        see("POST $GATEWAY_CREATE"); see("${ORDER_PREFIX}<orderNo>")
        tap("沙箱"); see("沙箱不产生真实资金流", substring = true)
    }

    @Test fun reconRowsPerDayOfReceipts() {
        synchronized(st) { st.payment(st.accounts.getValue("U10001"), st.accounts.getValue("U10002"), 20_000, st.feeOf(20_000), "pay") }
        launch("bob"); tap("金牛支付"); tap("对账"); see(today())
        for (v in listOf("¥200.00", "-¥7.00", "¥193.00", "¥45.50", "-¥2.37", "¥43.13", "¥120.00", "-¥4.60", "¥115.40")) see(v)
    }

    /** statusCN, issued and removable decide the tag, the secret and reset/toggle buttons, and the delete button. */
    @Test fun openAppStatusDecidesCard() {
        assertEquals(
            listOf(Triple("已通过", true, false), Triple("待审核", false, false), Triple("已驳回", false, true),
                Triple("已停用", true, true), Triple("frozen", false, false)),
            listOf("active", "pending", "rejected", "disabled", "frozen").map { OpenApp(status = it).run { Triple(statusCN, issued, removable) } },
        )
    }
}
