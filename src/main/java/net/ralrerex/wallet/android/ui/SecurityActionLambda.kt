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
