/*
 * Lists the security page's sheet kinds, plus NONE, seven values in all.
 */
package net.ralrerex.wallet.android.ui

/** 安全页的浮层。 */
enum class SecuritySheet {
    NONE, PAY_PW, TWOFA_ON, TWOFA_OFF, ALIPAY_BIND, ALIPAY_UNBIND, PROFILE
}
