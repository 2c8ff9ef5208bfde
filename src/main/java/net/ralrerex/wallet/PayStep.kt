/*
 * Sealed set of pay-flow results: ask for the pay password or a 2FA code, require 2FA setup,
 * finish, or fail.
 */
package net.ralrerex.wallet

/** 支付流程各步骤的结果 */
sealed interface PayStep {
    data object PayPassword : PayStep
    data object TwofaCode : PayStep
    data class NeedTwofaSetup(val amtCents: Long, val thresholdCents: Long) : PayStep
    data class Done(val suc: Success?) : PayStep
    data class Failed(val message: String) : PayStep
}
