/*
 * Steps a payment through password entry, an optional six-digit code and submission, and each call
 * returns the next PayStep. The expected order is start, then afterPassword, then afterTwofa
 * whenever TwofaCode comes back; payPw and totp carry the inputs across those calls into exec.
 */
package net.ralrerex.wallet

/**
 * 支付交互流程状态机.
 *
 * 错误码分流: need2fa_setup / need2fa_code / need_paypw_setup.
 *
 * [submit] 由调用方注入: 给定已校验的支付密码与可选 [totp], 真正提交并返回 ActionResult.
 * 本类只负责"按需收码 + 错误码分流".
 */
class PayFlow(
    private val cfg: PublicConfig,
    private val me: Me,
    val amtCents: Long,
    private val submit: suspend (payPw: String, totp: String) -> ActionResult
) {
    var payPw = ""
    /**
     * Stays empty unless a code step ran, so below the threshold submit receives an empty totp.
     */
    var totp = ""

    /** 全额是否达阈值 (收 2FA) */
    val needs2fa: Boolean
        get() = cfg.needs2fa(amtCents)

    /** 该笔应扣费用 (分) */
    val feeCents: Long
        get() = cfg.feeOf(amtCents)

    /** 启动: 先定位第一步 (客户端预判) */
    fun start(): PayStep {
        if (needs2fa && !me.tfa) return PayStep.NeedTwofaSetup(amtCents, cfg.thresholdCents)
        return PayStep.PayPassword
    }

    /** 用户提交支付密码后推进 */
    suspend fun afterPassword(pw: String): PayStep {
        if (!pw.matches(Regex("^\\d{6}$"))) return PayStep.Failed("请输入 6 位支付密码")
        payPw = pw
        // At or above the threshold the password is kept and submission waits for the code.
        if (needs2fa) return PayStep.TwofaCode
        return exec()
    }

    /** 用户提交 6 位动态码后推进 */
    suspend fun afterTwofa(code: String): PayStep {
        if (!code.matches(Regex("^\\d{6}$"))) return PayStep.Failed("请输入 6 位动态码")
        totp = code
        return exec()
    }

    private suspend fun exec(): PayStep {
        val r = try {
            submit(payPw, totp)
        } catch (e: Exception) {
            // A thrown error becomes Failed, using the exception message when it has one.
            return PayStep.Failed(e.message ?: "网络异常,请重试")
        }
        if (r.ok) return PayStep.Done(r.suc)
        // A rejected result maps known codes to a step, so need2fa_code lets the server ask for a
        // code the client skipped.
        when (r.code) {
            "need2fa_code" -> return PayStep.TwofaCode
            "need_paypw_setup" -> return PayStep.Failed("尚未设置支付密码,请先在「我的 → 支付密码」设置")
            "need2fa_setup" -> return PayStep.NeedTwofaSetup(amtCents, cfg.thresholdCents)
        }
        return PayStep.Failed(r.error.ifEmpty { "验证失败" })
    }
}
