package net.ralrerex.wallet.android.ui

import androidx.compose.runtime.MutableState
import net.ralrerex.wallet.android.WalletActions

/**
 * 将捕获的状态转交给 [securityLambda] 的点击回调。
 */
class SecurityActionLambda(
    val flag: Boolean,
    val actions: WalletActions,
    val onClose: () -> Unit,
    val first: MutableState<String>,
    val second: MutableState<String>,
    val third: MutableState<String>,
    val fourth: MutableState<String>,
) : () -> Unit {

    /**
     * The same MutableState objects are passed on every call, so securityLambda sees their values
     * at click time.
     */
    override fun invoke() {
        securityLambda(flag, actions, onClose, first, second, third, fourth)
    }
}

/**
 * 支付宝绑定 / 解绑浮层的确认：[bind] 为真时用账号、实名与支付密码绑定，
 * 否则用支付密码与动态码解绑；随后关闭浮层。
 */
fun securityLambda(
    bind: Boolean,
    actions: WalletActions,
    onClose: () -> Unit,
    account: MutableState<String>,
    realName: MutableState<String>,
    payPw: MutableState<String>,
    totp: MutableState<String>,
) {
    if (bind) actions.alipayBind(account.value.trim(), realName.value.trim(), payPw.value)
    else actions.alipayUnbind(payPw.value, totp.value)
    onClose()
}
