package net.ralrerex.wallet.android

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.ralrerex.wallet.WalletApi

class WalletViewModel(
    private val api: WalletApi,
    private val state: kotlinx.coroutines.flow.StateFlow<UiState>,
) : ViewModel(), WalletActions {
    companion object {
        /**
         * create ignores modelClass and always builds a WalletViewModel with a fresh UiState(), so
         * this factory may only be asked for WalletViewModel.
         */
        fun factory(context: Context): androidx.lifecycle.ViewModelProvider.Factory =
            object : androidx.lifecycle.ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val v = WalletViewModel(WalletApi(context), kotlinx.coroutines.flow.MutableStateFlow(UiState()))
                    return v as T
                }
            }
    }

    override fun forgotPayPassword() {
        viewModelScope.launch {
            // Any thrown exception ends in the generic network toast; a reply with ok false shows
            // its own error, or the fixed fallback when that error is blank.
            runCatching { api.payPwForgot() }
                .onSuccess {
                    if (it.ok) toast("重置链接已发送至 ${it.sentTo}")
                    else toast(it.error.ifBlank { "发送失败" })
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    override fun twofaSetup() {
        viewModelScope.launch {
            runCatching { api.twofaSetup() }
                .onSuccess {
                    // Setup only puts the secret and QR into state; the toast and refresh come
                    // from twofaEnable once a code is accepted.
                    if (it.ok) set { s ->
                        s.copy(
                            totpSecret = it.secret,
                            totpQr = it.qr,
                        )
                    }
                    else toast(it.error.ifBlank { "无法开启两步认证" })
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    override fun twofaEnable(code: String, app: String) {
        viewModelScope.launch {
            runCatching { api.twofaEnable(code, app) }
                .onSuccess {
                    if (it.ok) {
                        // The setup secret and QR are cleared once the code is accepted, so state
                        // no longer holds them.
                        set { s -> s.copy(totpSecret = "", totpQr = emptyList()) }
                        toast("两步认证已开启")
                        refresh()
                    } else toast(it.error.ifBlank { "动态码不正确" })
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    override fun twofaDisable(payPw: String, totp: String) {
        viewModelScope.launch {
            runCatching { api.twofaDisable(payPw, totp) }
                .onSuccess {
                    if (it.ok) {
                        toast("两步认证已关闭")
                        refresh()
                    } else toast(it.error.ifBlank { "关闭失败" })
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    override fun alipayBind(account: String, realName: String, payPw: String) {
        viewModelScope.launch {
            runCatching { api.alipayBind(account, realName, payPw) }
                .onSuccess {
                    if (it.ok) {
                        toast("支付宝已绑定")
                        refresh()
                    } else toast(it.error.ifBlank { "绑定失败" })
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    override fun alipayUnbind(payPw: String, totp: String) {
        viewModelScope.launch {
            runCatching { api.alipayUnbind(payPw, totp) }
                .onSuccess {
                    if (it.ok) {
                        toast("支付宝已解绑")
                        refresh()
                    } else toast(it.error.ifBlank { "解绑失败" })
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }
}
