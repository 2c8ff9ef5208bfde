package net.ralrerex.wallet.android

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.ralrerex.wallet.Ident
import net.ralrerex.wallet.Nav
import net.ralrerex.wallet.PayFlow
import net.ralrerex.wallet.Sys
import net.ralrerex.wallet.WalletApi

/** 薄状态胶水：持有界面状态，调用 WalletApi 回填数据。 */
class WalletViewModel(
    private val app: Context,
    private val api: WalletApi,
) : ViewModel(), WalletActions {

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private fun s(): UiState = _state.value
    private fun set(block: UiState.() -> UiState) { _state.value = _state.value.block() }

    // 扫码支付状态机。
    private var flow: PayFlow? = null

    init {
        if (api.isLoggedIn()) refresh() else _state.value = UiState(booting = false, authed = false)
        checkUpdate()
    }

    fun onAuthorized(token: String) {
        api.saveToken(token)
        refresh()
        registerDevice()
    }

    /** 统一去向：切换页面并加载该页数据。 */
    override fun go(page: String) {
        set { copy(page = page) }
        // Unknown pages only change page and load nothing.
        when (page) {
            "home" -> refresh()
            "bills" -> loadBills()
            "flow" -> loadBills()
            "audit" -> loadAudit()
            "receive" -> loadReceive()
            "scan" -> clearScan()
            "acct" -> loadAdminAccounts()
            "over" -> loadAdminOverview()
            "withdraw" -> loadWithdrawSources()
            "apps" -> loadOpenApps()
            "recon" -> loadRecon()
            "settle" -> loadRecon()
            "shop" -> refresh()
            else -> {}
        }
    }

    /**
     * Admin is refused unless me.isAdmin is true, so it is also refused while me is not loaded
     * yet. Landing uses the ident as it stands after the switch.
     */
    override fun switchSys(sys: Sys) { if (sys == Sys.ADMIN && s().me?.isAdmin != true) return; set { copy(sys = sys) }; go(Nav.landing(sys, s().ident)) }
    /**
     * Switching identity always returns to the wallet system.
     */
    override fun switchIdent(ident: Ident) { set { copy(sys = Sys.WALLET, ident = ident) }; go(Nav.landing(Sys.WALLET, ident)) }

    override fun refresh() {
        if (!api.isLoggedIn()) { set { copy(booting = false, authed = false) }; return }
        viewModelScope.launch {
            try {
                val me = api.me()
                // A failed or empty profile counts as logged out: the token is dropped and all
                // state resets.
                if (!me.ok || me.me == null) {
                    api.clearToken()
                    _state.value = UiState(booting = false, authed = false)
                    return@launch
                }
                // Overview is optional; if it fails, refresh still succeeds with overview null.
                val ov = runCatching { api.overview() }.getOrNull()
                set { copy(booting = false, authed = true, me = me.me, config = me.config, overview = ov, loginError = "") }
            } catch (_: WalletApi.Unauthorized) {
                api.clearToken()
                _state.value = UiState(booting = false, authed = false)
            } catch (e: Exception) {
                // Other errors leave authed and page as they were and only show the message, with
                // a fallback when it has none.
                set { copy(booting = false, loginError = e.message ?: "网络异常") }
            }
        }
    }

    override fun logout() {
        viewModelScope.launch {
            runCatching { api.logout() }
            // State resets even if the server logout fails.
            _state.value = UiState(booting = false, authed = false)
        }
    }

    override fun loadBills(type: String, range: String, q: String) {
        viewModelScope.launch {
            // On failure, the previous bills stay shown.
            runCatching { api.bills(type, range, q) }.onSuccess { set { copy(bills = it) } }
        }
    }

    companion object {
        /** 注入 Context 的轻量 Factory。 */
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Every modelClass gets a WalletViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T =
                WalletViewModel(context, WalletApi.create(context)) as T
        }
    }
}
