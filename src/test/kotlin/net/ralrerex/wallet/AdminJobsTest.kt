package net.ralrerex.wallet

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The admin console, signed in as the stub's admin. */
class AdminJobsTest : AppTest() {
    private fun admin() {
        launch("admin")
        rule.waitUntil(10_000) { st.accounts.getValue("A00001").devices.isNotEmpty() }
        tap("服务端")
    }

    /** The text shown right after [key] (a KeyVal's value). */
    private fun valueOf(key: String) = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }.let { it[it.indexOf(key) + 1] }

    private fun pay(token: String, to: String, amount: String) =
        http("/api/pay", """{"to":"$to","amount":"$amount","payPw":"123456"}""", token).second

    private fun gateway(secret: String) = st.apps.values.first { it.name == "周记小店" }.let {
        http("/gateway/cashier/create", """{"appid":"${it.appid}","secret":"$secret","amount":"10"}""")
    }

    /** The overview's figures come from the server, and its pending line links to the app review. */
    @Test fun overviewShowsServerFigures() {
        pay(st.login("U10001"), "U10002", "100")
        gateway(st.apps.values.first().secret)
        admin()
        see("4 条 · 链完好")
        assertEquals(listOf("4(冻结 0)", "¥6,889.03", "11 笔", "¥10.97", "¥100.00", "1", "4 条 · 链完好"),
            listOf("总账户数", "在管总余额", "累计交易", "手续费收入", "今日入账", "开放平台调用", "审计日志").map(::valueOf))
        tap("1 个商户应用待审批 →")
        see("周记外卖")
        see("待审核")
    }

    /** Search, freeze (the user can't pay), unfreeze (pays again); admins have no freeze button. */
    @Test fun freezeAndUnfreezeAnAccount() {
        admin()
        tap("账号")
        see("U10001")
        type("搜索 ID / 姓名 / 手机", "bob")
        tap("搜索")
        gone("U10001")
        tap("\u51BB\u7ED3\u8D26\u53F7")
        see("账号已冻结")
        assertTrue(st.accounts.getValue("U10002").frozen)
        val bob = st.login("U10002")
        assertTrue(pay(bob, "U10001", "10").contains("账户已冻结,无法付款"))
        assertEquals(95853L, bal("bob"))
        tap("\u89E3\u51BB\u8D26\u53F7")
        see("账号已解冻")
        gone("\u89E3\u51BB\u8D26\u53F7")
        pay(bob, "U10001", "10")
        assertEquals(94853L, bal("bob"))
        type("搜索 ID / 姓名 / 手机", "admin")
        tap("搜索")
        see("admin \u00B7 \u8D85\u7BA1")
        gone("\u51BB\u7ED3\u8D26\u53F7")
    }

    /** The global flow lists every account's entries; search narrows it. */
    @Test fun globalFlowSearch() {
        admin()
        tap("流水")
        see("alice · U10001")
        see("手续费 ¥4.60")
        type("搜索流水号 / 账户 / 备注", "carol")
        tap("搜索")
        gone("alice · U10001")
        see("carol · U10003")
        see("+¥100.00")
    }

    /** A short reject reason is refused; a longer one reaches the merchant; disable and re-enable. */
    @Test fun reviewApps() {
        admin()
        tap("审批")
        val apps = st.apps.values
        tap("驳回")
        type("驳回理由(不少于 5 字,将通知商户)", "太短了")
        tap("确认驳回")
        see("驳回必须填写理由(不少于 5 字)")
        assertEquals("pending", apps.last().status)
        type("驳回理由(不少于 5 字,将通知商户)", "资质材料不全")
        tap("确认驳回")
        see("已驳回并通知商户")
        see("资质材料不全")
        assertEquals("资质材料不全", apps.last().rejectReason)
        assertTrue(st.notices.any { it.owner == "U10002" && it.body == "你的应用「周记外卖」未通过审核:资质材料不全" })
        tap("停用")
        see("恢复启用")
        assertEquals("disabled", apps.first().status)
        tap("恢复启用")
        see("停用")
        assertEquals("active", apps.first().status)
    }

    /** Audit search; the chain shows intact, and a tampered row shows where it breaks. */
    @Test fun auditChain() {
        admin()
        tap("审计")
        see("哈希链完好")
        see("login")
        type("搜索审计号 / 操作人 / 动作 / 详情", "app_review")
        tap("搜索")
        gone("login")
        see("app_review")
        synchronized(st) { st.audit[0].detail = "tampered" }
        tap("搜索")
        see("哈希链在 AU000001 处断裂")
    }

    /** Two RD withdrawals by alice; one settled as CD, the other as UD returns the money. */
    @Test fun settleWithdrawals() {
        val alice = st.login("U10001")
        val src = st.topups.keys.first()
        for (amt in listOf("100", "200"))
            http("/api/withdraw", """{"amount":"$amt","srcOrder":"$src","payPw":"123456"}""", alice)
        assertEquals(453450L, bal("alice"))
        admin()
        see("2 笔提现 RD 退款中")
        tap("提现处理")
        see("2 笔退款中待处理")
        tap("人工结单")
        tap("确认结单")
        see("已标记为退款成功")
        see("已退款")
        assertEquals(453450L, bal("alice"))
        tap("人工结单")
        tap("未到账 · 标记失败并退回余额(UD)")
        type("结单备注(写清核实依据)", "通道退款失败")
        tap("确认结单")
        see("已标记为退款失败并退回余额")
        see("退款失败")
        assertEquals(listOf("UD", "CD"), st.entries.filter { it.type == "withdraw" }.map { it.status })
        assertEquals(463450L, bal("alice"))
        assertEquals(280000L, st.topups.getValue(src).remainCents)
    }

    /** The gateway's calls show in the API log, and search finds the refused one. */
    @Test fun apiLogSearch() {
        gateway(st.apps.values.first().secret)
        gateway("wrong")
        admin()
        tap("调用日志")
        see("下单成功")
        type("搜索 AppID / 接口 / 单号 / 报错", "BAD_SECRET")
        tap("搜索")
        gone("下单成功")
        see("失败 · BAD_SECRET")
        see("appid 或密钥错误")
    }

    /** Settings saved by the admin apply to the next payment: new fee, new 2FA threshold. */
    @Test fun settingsApplyToNextPayment() {
        admin()
        tap("参数配置")
        see("收款/提现费率(基点,300 = 3%)")
        type("收款/提现费率(基点,300 = 3%)", "200"); type("固定附加费(分,100 = ¥1.00)", "50"); type("两步认证阈值(分,50000 = ¥500)", "100000")
        see("当前:2.0% + ¥0.50 —— 改动只对新交易生效,不影响已发生的账目。")
        tap("保存参数")
        see("参数已保存,对新交易即刻生效")
        assertEquals(listOf(200L, 50L, 100000L), listOf("fee_pct_bp", "fee_fixed_cents", "threshold_cents").map { st.config[it] })
        tap("金牛钱包", 1)
        tap("扫码")
        type("收款码内容 / 云雀ID", "U10002")
        tap("识别")
        type("付款金额", "600")
        tap("确认付款")
        see("手续费 ¥12.50")
        payWith()
        see("付款成功")
        assertEquals(40000L, bal("admin"))
        assertEquals(154603L, bal("bob"))
    }
}
