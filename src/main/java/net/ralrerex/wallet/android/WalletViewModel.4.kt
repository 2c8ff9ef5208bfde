package net.ralrerex.wallet.android

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.ralrerex.wallet.WalletApi

class WalletViewModel(
    private val api: WalletApi,
    private val state: StateFlow<UiState>,
) : ViewModel(), WalletActions {

    companion object {
        /**
         * Each model built by this factory gets its own WalletApi and a state flow starting from
         * UiState().
         */
        fun factory(context: Context): ViewModelProvider.Factory = WalletViewModelFactory(context)
    }

    override fun setNoticePref(k: String, v: Boolean) {
        viewModelScope.launch {
            runCatching { api.setNoticePref(k, v) }
                .onSuccess { r ->
                    if (r.ok) {
                        // Prefs are reloaded only after the server accepts the change; a refusal
                        // or network failure leaves them untouched.
                        loadNoticePrefs()
                    } else {
                        // A null or blank server error falls back to the fixed message, so the
                        // toast is never empty.
                        toast(r.error?.takeIf { it.isNotBlank() } ?: "该项不可关闭")
                    }
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    override fun loadAdminWithdrawals() {
        viewModelScope.launch {
            runCatching { api.adminWithdrawals() }
                .onSuccess { r -> set { it.copy(adminWithdrawals = r.rows) } }
                .onFailure { toast("提现列表加载失败") }
        }
    }

    override fun settleWithdraw(entry: String, ok: Boolean, note: String) {
        viewModelScope.launch {
            runCatching { api.adminWithdrawSettle(entry, ok, note) }
                .onSuccess { r ->
                    if (r.ok) {
                        toast(if (ok) "已标记为退款成功" else "已标记为退款失败并退回余额")
                        // The list is reloaded only after a successful settle; on failure it is
                        // left as it was.
                        loadAdminWithdrawals()
                    } else {
                        toast(r.error?.takeIf { it.isNotBlank() } ?: "结单失败")
                    }
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    override fun openTxDetail(entryNo: String) {
        viewModelScope.launch {
            runCatching { api.txDetail(entryNo) }
                .onSuccess { r ->
                    if (r.ok) set { it.copy(detail = r) } else toast("流水不存在或无权查看")
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    /**
     * Setting detail to null closes the open record.
     */
    override fun closeTxDetail() = set { it.copy(detail = null) }

    override fun setPayPassword(newPw: String, oldPw: String) {
        viewModelScope.launch {
            runCatching { api.setPayPassword(newPw, oldPw) }
                .onSuccess { r ->
                    if (r.ok) {
                        toast("支付密码已保存")
                        refresh()
                    } else {
                        toast(r.error?.takeIf { it.isNotBlank() } ?: "保存失败")
                    }
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

}

private class WalletViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast below holds only because this check passes just when T is
        // WalletViewModel or a supertype of it; any other class fails here with
        // IllegalStateException.
        check(modelClass.isAssignableFrom(WalletViewModel::class.java)) {
            "Unknown ViewModel class: ${modelClass.name}"
        }
        @Suppress("UNCHECKED_CAST")
        return WalletViewModel(
            api = WalletApi(context),
            state = MutableStateFlow(UiState()),
        ) as T
    }
}
