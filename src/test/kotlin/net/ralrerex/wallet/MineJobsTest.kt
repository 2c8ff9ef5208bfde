/*
 * Drives the Mine tab and the notice centre of MainActivity through AppTest's helpers. Each test
 * checks the screen and also the stub's account records, and writes to the stub are made under its
 * lock. Three tests skip the UI and call renderPcm, ThemeMode.of and noticeTarget directly.
 * Balances and counts below come from the stub's seeded accounts.
 */
package net.ralrerex.wallet

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import net.ralrerex.wallet.android.MainActivity
import net.ralrerex.wallet.android.ui.MASTER
import net.ralrerex.wallet.android.ui.RECIPES
import net.ralrerex.wallet.android.ui.Sfx
import net.ralrerex.wallet.android.ui.Sound
import net.ralrerex.wallet.android.ui.ThemeMode
import net.ralrerex.wallet.android.ui.ThemePref
import net.ralrerex.wallet.android.ui.noticeTarget
import net.ralrerex.wallet.android.ui.renderPcm
import net.ralrerex.wallet.stub.Qr
import net.ralrerex.wallet.stub.Totp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

/** Profile, pay password, 2FA, Alipay, notice prefs, appearance and sound, notice centre. */
class MineJobsTest : AppTest() {
    /**
     * U10001 and U10002 are the accounts signed in as alice and bob. The getters re-read the map,
     * so each access sees the stub's current record.
     */
    private val alice get() = st.accounts.getValue("U10001")
    private val bob get() = st.accounts.getValue("U10002")

    @Test fun profileChangeShowsOnMine() {
        launch("alice"); tap("我的"); tap("个人信息")
        // A seven-digit number fails the phone check and nothing is saved. The dialog is then
        // reopened for a valid pair, and Mine shows the phone and region joined by a dot.
        type("手机号", "1390000"); tap("保存"); see("手机号格式不正确")
        tap("个人信息"); type("手机号", "13912345678"); type("地区", "苏州"); tap("保存")
        see("资料已更新"); see("13912345678 · 苏州")
        assertEquals("13912345678" to "苏州", alice.phone to alice.region)
    }

    @Test fun payPasswordSetChangeNeedsOldAndForgotMails() {
        val carol = st.accounts.getValue("U10003")
        // Carol starts with no pay password, so the first save asks only for the new one. A later
        // change needs the old one, and a wrong old value is refused.
        launch("carol"); tap("我的"); see("未设置"); tap("支付密码")
        type("新支付密码", "654321"); tap("保存"); see("已设置")
        tap("支付密码"); type("原支付密码", "000000"); type("新支付密码", "111111"); tap("保存"); see("原支付密码不正确")
        tap("支付密码"); type("原支付密码", "654321"); type("新支付密码", "111111"); tap("保存")
        // Polls the stub record because the status line reads 已设置 both before and after the
        // change, so the screen can't show that it landed.
        until { carol.payPw == "111111" }
        // The shown mail address is masked, keeping only the first and last letters of its local
        // part.
        tap("支付密码"); tap("忘记支付密码"); see("重置链接已发送至 c***l@jnqj.test")
    }

    @Test fun twoFactorEnableGuardsLargePaymentAndDisable() {
        launch("alice"); tap("我的"); tap("两步认证")
        // Opening the page makes the stub hold a pending secret. The test waits for it, then
        // checks that the view model's QR matrix equals the one built from the otpauth URI
        // carrying that secret.
        until { alice.pendingTfaSecret != null }
        val secret = alice.pendingTfaSecret!!
        see(secret)
        vm { assertEquals(Qr.rows("otpauth://totp/JNQJ:alice?secret=$secret&issuer=JNQJ"), it.state.value.twofaQr) }
        type("动态码", Totp.code(secret)); tap("开启"); see("已开启 · Google Authenticator")
        // With 2FA on, a 600 transfer asks for a TOTP code. Transfers take no fee, so alice drops
        // 60,000 cents from 483,450 to 423,450 and bob rises from 95,853 to 155,853.
        tap("总览"); tap("转账"); type("对方云雀ID", "U10002"); type("转账金额", "600"); tap("下一步")
        payWith("123456", Totp.code(secret)); tap("完成")
        assertEquals(423450L to 155853L, bal("alice") to bal("bob"))
        // Turning 2FA off needs both the pay password and a fresh code.
        tap("我的"); tap("两步认证"); type("支付密码", "123456"); type("动态码", Totp.code(secret)); tap("关闭两步认证")
        see("两步认证已关闭"); assertFalse(alice.tfaOn)
    }

    @Test fun alipayBindShowsOnWithdrawAndUnbind() {
        launch("bob"); tap("我的"); tap("支付宝绑定")
        // The real name must match the account holder: 周大伟 is refused, while 周大卫 binds.
        type("支付宝账号", "bob@alipay.test"); type("真实姓名", "周大伟"); type("支付密码", "123456"); tap("绑定")
        see("实名与账户不一致")
        tap("支付宝绑定"); type("支付宝账号", "bob@alipay.test"); type("真实姓名", "周大卫"); type("支付密码", "123456"); tap("绑定")
        see("bob@alipay.test"); assertEquals("bob@alipay.test" to "周大卫", bob.alipay!!.account to bob.alipay!!.name)
        // With Alipay bound, the withdraw page shows bob's refundable amount. After unbinding,
        // which needs the pay password, it asks to bind again instead.
        tap("总览"); tap("提现"); see("可退 ¥800.00")
        tap("我的"); tap("支付宝绑定"); type("支付密码", "123456"); tap("解绑"); see("支付宝已解绑")
        assertNull(bob.alipay)
        tap("总览"); tap("提现"); see("请先在「我的 → 支付宝绑定」绑定支付宝")
    }

    @Test fun noticePrefsStick() {
        // Reads one preference from the view model's state on the activity thread; it is null
        // while the key is absent.
        fun shown(k: String): Boolean? { var v: Boolean? = null; vm { v = it.state.value.noticePrefs[k] }; return v }
        // Each tap flips one switch. recv is flipped twice and ends on, so only mail stays off in
        // the stub's record.
        launch("bob"); tap("我的"); tap("收款通知"); until { shown("recv") == false }
        tap("邮件通知"); until { shown("mail") == false }
        tap("收款通知"); until { shown("recv") == true }
        assertEquals(mapOf("pay" to true, "recv" to true, "system" to true, "mail" to false, "security" to true), bob.noticePrefs)
    }

    @Test fun themeAppliesAtOnceAndSurvivesRestartAndSoundToggles() {
        fun lightBars(): Boolean {
            // Starts at true so that a missed read counts as light. waitForIdle lets the theme
            // change reach the window before it is read.
            var light = true
            rule.waitForIdle()
            scenario.onActivity { light = WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars }
            return light
        }
        launch("alice"); assertTrue(lightBars()); tap("我的"); tap("深色")
        assertFalse(lightBars()); assertEquals(ThemeMode.DARK, ThemePref.load(ctx))
        // A fresh activity must still start dark, which shows the saved mode is applied at launch.
        scenario.close(); scenario = ActivityScenario.launch(MainActivity::class.java); see("消费者")
        assertFalse(lightBars())
        // Turning sound off hides the preview button. Both the runtime flag and the stored flag
        // must be false, and the stored read defaults to true, so a missing key fails.
        tap("我的"); tap("界面音效"); gone("试听到账提示音")
        assertFalse(Sound.isEnabled || ctx.getSharedPreferences("jnqj_wallet_fx", 0).getBoolean("sound_on", true))
        tap("界面音效"); tap("试听到账提示音"); assertTrue(Sound.isEnabled)
    }

    @Test fun noticeCentreBadgeReadGoMarkAllDeleteClear() {
        // Adds a third unread notice to alice's two seeded ones before she signs in from a saved
        // token.
        synchronized(st) { st.notify("U10001", "system", "维护公告", "今晚维护") }
        AndroidTokenStore(ctx).save(st.login("U10001")); launch()
        // The badge shows 3. Reading one notice drops it to 2 on screen and in the stub.
        tap("3"); tap("维护公告"); tap("知道了"); see("2"); until { st.unread("U10001") == 2 }
        // A notice's go button opens its target page, here alice's bills with their totals.
        tap("付款成功"); tap("前往处理"); see("收入 ¥5,000.00 · 支出 ¥165.50 · 共 4 笔")
        tap("1"); tap("全部已读"); gone("全部已读"); assertEquals(0, st.unread("U10001"))
        // Deleting removes a notice outright, leaving 2 of alice's notices. Clearing the read ones
        // then empties the list.
        tap("维护公告"); tap("删除"); gone("维护公告"); assertEquals(2, st.notices.count { it.owner == "U10001" })
        tap("清空已读"); see("暂无通知，各类收款/收益会自动落这里")
        assertEquals(0, st.notices.count { it.owner == "U10001" })
        // More notices than the dialog holds: the list scrolls down to its last line.
        synchronized(st) { repeat(12) { st.notify("U10001", "system", "公告 $it", "正文") } }
        // The test relies on closing the dialog and cycling the activity through STARTED back to
        // RESUMED for the badge to pick up the 12 new notices.
        tap("关闭"); scenario.moveToState(Lifecycle.State.STARTED); scenario.moveToState(Lifecycle.State.RESUMED)
        tap("12"); rule.onNodeWithText("超管通道未启用；有问题时把报错截图给超级管理员").performScrollTo().assertIsDisplayed()
    }

    /** The tone mix: length is the last tone's end plus a 60 ms tail, which stays silent; the peak is the master gain at most. */
    @Test fun renderPcmLengthTailAndGain() {
        // TAP renders 5953 samples and every sample from index 3307 on is zero, so the last 2646
        // form the silent tail.
        val tap = renderPcm(Sfx.TAP)
        assertEquals(5953, tap.size)
        assertTrue(tap.drop(3307).all { it.toInt() == 0 })
        assertEquals(690, renderPcm(Sfx.MONEY, 1000).size)
        // Every sound must make some noise and must peak no higher than the master gain times the
        // sum of its tones' volumes, with 10% slack, on the 16-bit scale.
        for (s in Sfx.entries) {
            val peak = renderPcm(s).maxOf { abs(it.toInt()) }
            assertTrue(s.name, peak > 0 && peak <= MASTER * RECIPES.getValue(s).sumOf { it.vol } * 1.1 * Short.MAX_VALUE)
        }
    }

    @Test fun themeModeFallsBackToSystem() {
        // Matching is exact and case-sensitive, so "Dark" and null fall back to SYSTEM, just as
        // "system" does.
        assertEquals(listOf(ThemeMode.DARK, ThemeMode.LIGHT, ThemeMode.SYSTEM, ThemeMode.SYSTEM, ThemeMode.SYSTEM),
            listOf("dark", "light", "system", "Dark", null).map(ThemeMode::of))
    }

    /** Links are checked before kinds, "apps" first; a notice with neither gets no target. */
    @Test fun noticeTargetsByLinkThenKind() {
        fun t(kind: String, link: String = "") = noticeTarget(Notice(kind = kind, link = link))
        // This link holds both apps and bills, and apps wins.
        assertEquals(Sys.ADMIN to "apps", t("system", "admin/apps?bills"))
        assertEquals(Sys.ADMIN to "apps", t("apply"))
        assertEquals(null to "bills", t("recv"))
        // The link beats the kind: security alone goes to mine, but with a bills link it goes to
        // bills.
        assertEquals(null to "bills", t("security", "bills"))
        assertEquals(null to "withdraw", t("system", "withdraw"))
        assertEquals(null to "mine", t("security"))
        // system has no target of its own, so without a link the result is null.
        assertNull(t("system"))
    }
}
