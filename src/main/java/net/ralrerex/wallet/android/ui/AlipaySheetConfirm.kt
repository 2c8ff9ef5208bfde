package net.ralrerex.wallet.android.ui

import androidx.compose.runtime.MutableState
import net.ralrerex.wallet.android.WalletActions

/**
 * 将捕获的状态转交给 [confirmAlipaySheet] 的点击回调。
 */
class AlipaySheetConfirm(
    val bind: Boolean,
    val actions: WalletActions,
    val onClose: () -> Unit,
    val account: MutableState<String>,
    val realName: MutableState<String>,
    val payPw: MutableState<String>,
    val totp: MutableState<String>,
) : () -> Unit {

    /**
     * The same MutableState objects are passed on every call, so confirmAlipaySheet sees their values
     * at click time.
     */
    override fun invoke() {
        confirmAlipaySheet(bind, actions, onClose, account, realName, payPw, totp)
    }
}

/**
 * 支付宝绑定 / 解绑浮层的确认：[bind] 为真时用账号、实名与支付密码绑定，
 * 否则用支付密码与动态码解绑；随后关闭浮层。
 */
fun confirmAlipaySheet(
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
