/*
 * Checks the wallet's core rules through their visible results: Money's parsing, formatting and
 * fee arithmetic, the step PayFlow returns for each input and server reply, the navigation lists
 * per system and identity, and the Tx and ResolveResult figures. The PayFlow test answers through
 * a scripted reply lambda and logs every password/code pair it receives. That log shows which
 * inputs reach the server and in what order.
 */
package net.ralrerex.wallet

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the wallet jobs rest on: Money, PayFlow, Nav, Tx and ResolveResult. */
class WalletRulesTest {
    /**
     * Builds a flow with the default config and a user whose tfa flag is set, forwarding each
     * password/code pair to reply so a test can record or script the server's answer.
     */
    private fun flow(amt: Long, tfa: Boolean = false, reply: (String, String) -> ActionResult) =
        PayFlow(PublicConfig(), Me(tfa = tfa), amt) { pw, totp -> reply(pw, totp) }

    /** Parsing caps and rejects, grouped formatting, the fee rounded half up over a fixed floor. */
    @Test fun moneyParsesFormatsAndCharges() {
        // Surrounding spaces are ignored and one decimal digit is allowed: 12.5 gives 1250 cents.
        assertEquals(1250L, Money.parse(" 12.5 "))
        assertEquals(1L, Money.parse(".01"))
        // The maximum itself still parses; 10000000.01 on the next line is one cent over and is
        // rejected.
        assertEquals(Money.MAX_CENTS, Money.parse("10000000"))
        // Rejected are empty or bare-dot input, zero, three decimals, signs, grouping commas and
        // letters.
        for (s in listOf("", ".", "0", "0.00", "1.234", "-1", "1,000", "abc", "10000000.01", "123456789")) assertNull(s, Money.parse(s))
        assertEquals("1,234,567.89", Money.fmt(123_456_789))
        assertEquals("-0.05", Money.fmt(-5))
        assertEquals("999.00", Money.fmt(99_900))
        // Worked fees at 300 bp plus 100: 4,550 × 3% = 136.5 rounds to 137, giving 237; 3,580
        // gives 107.4, so 107 + 100 = 207; 1 cent gives 0.03, so 0 + 100 = 100.
        assertEquals(listOf(400L, 237L, 207L, 100L, 0L),
            listOf(Money.fee(10_000, 300, 100), Money.fee(4_550, 300, 100), Money.fee(3_580, 300, 100), Money.fee(1, 300, 100), Money.fee(10_000, 0, 0)))
    }

    /** PayFlow asks for a password, a code above the threshold (or 2FA setup), and routes the server's codes. */
    @Test fun payFlowStepsAndErrorCodes() = runBlocking {
        // Each server call is logged as "password/code", with an empty code when none was sent.
        val calls = mutableListOf<String>()
        val ok = ActionResult(ok = true, suc = Success("付款成功"))
        val small = flow(50_000) { pw, t -> calls += "$pw/$t"; ok }
        assertEquals(PayStep.PayPassword, small.start())
        // Matches Money.fee(50_000, 300, 100) = 1,500 + 100.
        assertEquals(1_600L, small.feeCents)
        assertEquals(PayStep.Failed("请输入 6 位支付密码"), small.afterPassword("12345"))
        assertEquals(PayStep.Done(ok.suc), small.afterPassword("123456"))
        // One cent above 50,000 with 2FA off gives setup instead of a password step; exactly
        // 50,000 got PayPassword above.
        assertEquals(PayStep.NeedTwofaSetup(50_001, 50_000), flow(50_001) { _, _ -> ok }.start())
        val big = flow(50_001, tfa = true) { pw, t -> calls += "$pw/$t"; ok }
        assertEquals(PayStep.PayPassword, big.start())
        assertEquals(PayStep.TwofaCode, big.afterPassword("123456"))
        assertEquals(PayStep.Failed("请输入 6 位动态码"), big.afterTwofa("12a456"))
        assertEquals(PayStep.Done(ok.suc), big.afterTwofa("654321"))
        // The first scripted reply asks for a code and the second succeeds, so the flow must keep
        // the password for the second call.
        val replies = ArrayDeque(listOf(ActionResult(code = "need2fa_code"), ok))
        val late = flow(100) { pw, t -> calls += "$pw/$t"; replies.removeFirst() }
        assertEquals(PayStep.TwofaCode, late.afterPassword("222222"))
        assertEquals(PayStep.Done(ok.suc), late.afterTwofa("111111"))
        // The big flow sent nothing after the password alone; invalid inputs never reached the
        // server.
        assertEquals(listOf("123456/", "123456/654321", "222222/", "222222/111111"), calls)
        suspend fun reply(r: () -> ActionResult) = flow(100) { _, _ -> r() }.afterPassword("123456")
        assertEquals(PayStep.NeedTwofaSetup(100, 50_000), reply { ActionResult(code = "need2fa_setup") })
        assertEquals(PayStep.Failed("尚未设置支付密码,请先在「我的 → 支付密码」设置"), reply { ActionResult(code = "need_paypw_setup") })
        assertEquals(PayStep.Failed("余额不足"), reply { ActionResult(error = "余额不足") })
        // A reply with neither error nor code falls back to the generic failure.
        assertEquals(PayStep.Failed("验证失败"), reply { ActionResult() })
        assertEquals(PayStep.Failed("超时"), reply { throw IllegalStateException("超时") })
        // A thrown exception's message is shown; without one, the network text is used.
        assertEquals(PayStep.Failed("网络异常,请重试"), reply { throw IllegalStateException() })
    }

    /** Every landing is in its side and bottom lists; pay adds "mine", admin doesn't; unknown keys fall back. */
    @Test fun navListsAndLandings() {
        // Checks every system and identity pair.
        for (sys in Sys.entries) for (ident in Ident.entries) {
            val l = Nav.landing(sys, ident)
            assertTrue(Nav.sideFor(sys, ident).any { it.key == l } && Nav.bottomFor(sys, ident).any { it.key == l })
        }
        assertEquals(listOf("home", "shop", "apps", "over"),
            listOf(Nav.landing(Sys.WALLET, Ident.CONSUMER), Nav.landing(Sys.WALLET, Ident.MERCHANT), Nav.landing(Sys.PAY, Ident.MERCHANT), Nav.landing(Sys.ADMIN, Ident.CONSUMER)))
        assertEquals(listOf("经营", "收款码", "账单", "对账", "我的"), Nav.bottomFor(Sys.WALLET, Ident.MERCHANT).map { it.tab(false) })
        assertEquals(listOf("应用", "文档", "沙箱", "对账", "我的"), Nav.bottomFor(Sys.PAY, Ident.CONSUMER).map { it.tab(false) })
        assertTrue(Nav.bottomFor(Sys.ADMIN, Ident.MERCHANT).none { it.key == "mine" })
        assertEquals("Apps & keys", Nav.pay[0].tab(true))
        // Sys.of ignores case and maps unknown keys to WALLET.
        assertEquals(listOf(Sys.ADMIN, Sys.WALLET, Sys.WALLET), listOf("admin", "ADMIN", "x").map(Sys::of))
        // Unlike Sys.of, an upper-case identity key is not matched and falls back to CONSUMER.
        assertEquals(Ident.CONSUMER, Ident.of("MERCHANT"))
    }

    /** Tx: only "in" is incoming and nets its fee; unknown codes pass through. enough() is 1..balance. */
    @Test fun txFiguresAndResolveEnough() {
        val inTx = Tx(type = "receive", direction = "in", amtCents = 1_000, feeCents = 30, status = "RD")
        assertEquals(listOf<Any>(true, 970L, "收款", "退款中"), listOf(inTx.isIn, inTx.netCents, inTx.typeCN, inTx.statusCN))
        val odd = Tx(type = "odd", direction = "IN", amtCents = 1_000, feeCents = 30, status = "XX")
        // Upper-case "IN" does not count as incoming, so no fee is netted and the net stays at
        // 1,000.
        assertEquals(listOf<Any>(false, 1_000L, "odd", "XX"), listOf(odd.isIn, odd.netCents, odd.typeCN, odd.statusCN))
        // With a 500 balance, 0 and 501 are not enough, while 1 and 500 are.
        assertEquals(listOf(false, true, true, false), listOf(0L, 1L, 500L, 501L).map(ResolveResult(balCents = 500)::enough))
    }
}
