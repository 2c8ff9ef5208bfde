/*
 * Builds the confirm button for resetting an open app's secret: it checks the entered payment
 * password, then calls the reset action and closes.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import net.ralrerex.wallet.OpenApp
import net.ralrerex.wallet.android.WalletActions

internal class OpenAppResetConfirm(
    private val actions: WalletActions,
    private val app: OpenApp,
    private val onClose: () -> Unit,
    private val pwState: MutableState<String>,
    private val errState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Keyed only on actions, app and onClose; the password and error states are read when
        // clicked, so their changes need no new lambda.
        val ok: () -> Unit = remember(actions, app, onClose) { {
            val pw = pwState.value
            // Needs exactly six digits, so "12345" only sets the error; success leaves errState
            // unchanged.
            if (!pw.matches(Regex("^\\d{6}$"))) errState.value = "请输入 6 位支付密码"
            else {
                actions.resetOpenAppSecret(app.appid, pw)
                onClose()
            }
        } }
        GoldButton("确认重置", onClick = ok)
    }
}
