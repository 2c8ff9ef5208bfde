/*
 * Runs the open-platform pages as bob and checks each step against the stub's app record. The
 * steps are apply, edit, an admin approval made directly on the stub, disable and enable, secret
 * reset and delete, then the docs and sandbox tabs.
 */
package net.ralrerex.wallet

import net.ralrerex.wallet.stub.GATEWAY_CREATE
import net.ralrerex.wallet.stub.ORDER_PREFIX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The open platform's apps, API docs and sandbox, as bob (owner of 周记小店 and 周记外卖). */
class PayJobsTest : AppTest() {
    @Test fun openAppApplyEditApproveToggleResetDelete() {
        launch("bob"); tap("金牛支付"); tap("申请新应用")
        type("应用名称", "周记咖啡"); type("网站域名", "cafe.bob.test"); type("异步通知地址", "https://cafe.bob.test/n")
        type("同步返回地址", "https://cafe.bob.test/r"); type("申请理由", "咖啡外带"); tap("提交申请"); see("周记咖啡")
        // The newest app record is the one just applied for. It starts pending, with bob as owner.
        val app = st.apps.values.last()
        assertEquals(listOf("U10002", "pending", "https://cafe.bob.test/n", "咖啡外带"), listOf(app.owner, app.status, app.notify, app.reason))
        tap("编辑"); type("应用名称", "周记咖啡馆"); type("同步返回地址", "https://cafe.bob.test/back"); tap("保存")
        see("周记咖啡馆"); assertEquals("https://cafe.bob.test/back", app.ret)
        // The app waits for review, so approval is made on the stub, under its lock, as admin
        // A00001.
        synchronized(st) { st.reviewApp(st.accounts.getValue("A00001"), app, "active", "", "127.0.0.1") }
        tap("文档"); tap("应用"); see(app.secret)
        tap("停用"); tap("确认停用"); see("已停用"); assertEquals("disabled", app.status)
        tap("启用"); tap("确认启用"); until { app.status == "active" }
        val old = app.secret
        // A two-digit password is refused, and the secret changes only with a six-digit one.
        tap("重置密钥"); type("支付密码", "12"); tap("确认重置"); see("请输入 6 位支付密码")
        type("支付密码", "123456"); tap("确认重置"); until { app.secret != old }; see(app.secret)
        // Deleting an active app through the view model is refused; it must be disabled first.
        vm { it.deleteOpenApp(app.appid) }
        see("仅可删除已驳回或已停用的应用")
        tap("停用"); tap("确认停用"); tap("删除"); tap("确认删除"); gone("周记咖啡馆")
        assertFalse(app.appid in st.apps)
    }

    @Test fun apiDocsMatchTheGatewayAndSandboxHint() {
        launch("bob"); tap("金牛支付"); tap("文档")
        // The docs must show the stub's own gateway path and order prefix, so a change to either
        // constant is caught here.
        see("POST $GATEWAY_CREATE"); see("${ORDER_PREFIX}<orderNo>")
        tap("沙箱"); see("沙箱不产生真实资金流", substring = true)
    }
}
