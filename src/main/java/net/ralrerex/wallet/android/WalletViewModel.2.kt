package net.ralrerex.wallet.android

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.ralrerex.wallet.WalletApi

/**
 * Loaders run on viewModelScope and stop when the ViewModel is cleared. A failed call is dropped
 * and leaves its field of state unchanged. Overlapping calls to one loader are not ordered, so the
 * last to finish wins.
 */
class WalletViewModel(
    private val api: WalletApi,
) : ViewModel(), WalletActions {
    val state: StateFlow<UiState>

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Holds only the application context, so neither the factory nor its TokenStore keeps
            // an Activity alive.
            private val appContext = context.applicationContext

            // The cast holds only when WalletViewModel is requested; each create call builds a new
            // TokenStore and WalletApi.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val store = TokenStore(appContext)
                return WalletViewModel(WalletApi(store)) as T
            }
        }
    }

    override fun loadReceive(amount: String) {
        viewModelScope.launch {
            // A blank amount requests a code without a fixed amount
            runCatching { api.receiveCode(amount.ifBlank { null }) }
                .onSuccess { code -> set { it.copy(receiveCode = code) } }
        }
    }

    override fun loadWithdrawSources() {
        viewModelScope.launch {
            runCatching { api.withdrawSources() }
                .onSuccess { sources -> set { it.copy(withdrawSources = sources) } }
        }
    }

    override fun loadOpenApps() {
        viewModelScope.launch {
            runCatching { api.openApps() }
                .onSuccess { apps -> set { it.copy(openApps = apps.apps) } }
        }
    }

    override fun loadRecon() {
        viewModelScope.launch {
            runCatching { api.recon() }
                .onSuccess { recon -> set { it.copy(reconRows = recon.rows) } }
        }
    }

    override fun loadAdminOverview() {
        viewModelScope.launch {
            runCatching { api.adminOverview() }
                .onSuccess { overview -> set { it.copy(adminOverview = overview) } }
        }
    }

    override fun loadAdminAccounts(q: String) {
        viewModelScope.launch {
            runCatching { api.adminAccounts(q) }
                .onSuccess { accounts -> set { it.copy(adminAccounts = accounts.accounts) } }
        }
    }

    override fun loadAdminApps(status: String) {
        viewModelScope.launch {
            runCatching { api.adminApps(status) }
                .onSuccess { apps -> set { it.copy(adminApps = apps.apps) } }
        }
    }

}
