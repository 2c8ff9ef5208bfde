package net.ralrerex.wallet.android

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.ralrerex.wallet.PayFlow
import net.ralrerex.wallet.WalletApi

class WalletViewModel(context: Context) : ViewModel(), WalletActions {

    private val api = WalletApi(context)
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private var flow: PayFlow? = null

    /**
     * update retries the transform if another writer changes the state at the same moment, so
     * transforms must stay free of side effects.
     */
    private fun set(transform: (UiState) -> UiState) = _state.update(transform)

    companion object {
        // Every view model this factory creates gets the same context, whatever modelClass is
        // asked for.
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = WalletViewModel(context) as T
        }
    }

    // ---- 管理端数据加载 ----
    // 审计日志加载失败时不提示
    override fun loadAudit(q: String) {
        viewModelScope.launch {
            // Failures are swallowed, and audit keeps its previous value.
            runCatching { api.adminAudit(q) }
                .onSuccess { v -> set { it.copy(audit = v) } }
        }
    }

    override fun loadAdminFlow(q: String) {
        viewModelScope.launch {
            // On failure, the previous adminFlow rows stay on screen.
            runCatching { api.adminFlow(q) }
                .onSuccess { v -> set { it.copy(adminFlow = v.rows) } }
                .onFailure { toast("全局流水加载失败") }
        }
    }

    override fun loadApiLogs(q: String) {
        viewModelScope.launch {
            runCatching { api.adminApiLogs(q) }
                .onSuccess { v -> set { it.copy(apiLogs = v.rows) } }
                .onFailure { toast("调用日志加载失败") }
        }
    }

    override fun loadAdminConfig() {
        viewModelScope.launch {
            runCatching { api.adminConfigGet() }
                .onSuccess { v -> set { it.copy(adminCfg = v.config) } }
                .onFailure { toast("参数读取失败") }
        }
    }

    /** 保存成功后重新读取参数并刷新;失败时优先展示后端 error 文案。 */
    override fun saveAdminConfig(values: Map<String, String>) {
        viewModelScope.launch {
            runCatching { api.adminConfigSave(values) }
                .onSuccess { r ->
                    if (r.ok) {
                        // On success, config is read again and the view refreshed, so the screen
                        // shows what was actually stored.
                        toast("参数已保存,对新交易即刻生效")
                        loadAdminConfig()
                        refresh()
                    } else {
                        // A blank backend error falls back to the generic save-failed text.
                        toast(r.error.ifBlank { "保存失败" })
                    }
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    // 通知偏好加载失败时静默忽略
    override fun loadNoticePrefs() {
        viewModelScope.launch {
            runCatching { api.noticePrefs() }
                .onSuccess { v -> set { it.copy(noticePrefs = v.prefs) } }
        }
    }

}
