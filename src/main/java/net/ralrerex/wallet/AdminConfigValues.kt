package net.ralrerex.wallet

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Admin-tunable system configuration; the numeric values are carried as strings.
 */
@Serializable
data class AdminConfigValues(
    @SerialName("fee_pct_bp") val feePctBp: String = "",
    @SerialName("fee_fixed_cents") val feeFixedCents: String = "",
    @SerialName("threshold_cents") val thresholdCents: String = "",
    @SerialName("policy_wait_sec") val policyWaitSec: String = "",
    @SerialName("session_days") val sessionDays: String = "",
    @SerialName("topup_expire_sec") val topupExpireSec: String = "",
    @SerialName("idle_timeout_sec") val idleTimeoutSec: String = "",
)
