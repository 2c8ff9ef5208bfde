/*
 * Serializable public tuning values with defaults. The fee label divides basis points by 100, so
 * 300 shows as 3.0%. 2FA applies only strictly above the threshold, so exactly 50000 cents needs
 * none.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

/** 公开可调参数：手续费、二次验证阈值、时限等 */
@Serializable
data class PublicConfig(
    val feePctBp: Int = 300,
    val feeFixedCents: Long = 100,
    val thresholdCents: Long = 50000,
    val policyWaitSec: Int = 5,
    val topupExpireSec: Int = 300,
    val demo: Boolean = false,
    val xhAppid: String = "",
    val xhDomain: String = "",
) {
    /** 手续费展示文案，如 3.0% + ¥… */
    val feeLine: String get() = "${feePctBp / 100.0}% + ¥${Money.yuan(feeFixedCents)}"

    /**
     * Passes this config's basis-point rate and fixed cents to Money.fee.
     */
    fun feeOf(cents: Long) = Money.fee(cents, feePctBp, feeFixedCents)

    /** 是否需要二次验证（大额） */
    fun needs2fa(cents: Long) = cents > thresholdCents
}
