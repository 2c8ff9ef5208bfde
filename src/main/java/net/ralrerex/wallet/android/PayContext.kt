package net.ralrerex.wallet.android

import net.ralrerex.wallet.ActionResult
import net.ralrerex.wallet.PayStep

/** 收银台的一次待支付上下文：[submit] 在提交时调用，自身只记录步骤、忙碌状态与失败提示。 */
data class PayContext(
    val title: String,
    val sub: String = "",
    val amtCents: Long,
    val feeCents: Long = -1,
    val step: PayStep = PayStep.PayPassword,
    val error: String = "",
    val busy: Boolean = false,
    val submit: suspend (payPw: String, totp: String) -> ActionResult,
)
