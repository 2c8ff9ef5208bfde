/*
 * Wraps WalletActions.dismissSuccess as a plain function object that forwards each call.
 */
package net.ralrerex.wallet.android.ui

import net.ralrerex.wallet.android.WalletActions

internal class DismissSuccessAction(private val actions: WalletActions) : () -> Unit {
    override fun invoke() = actions.dismissSuccess()
}
