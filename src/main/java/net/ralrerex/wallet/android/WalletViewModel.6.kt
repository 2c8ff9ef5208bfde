package net.ralrerex.wallet.android

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.ralrerex.wallet.WalletApi

class WalletViewModel(private val api: WalletApi) : ViewModel(), WalletActions {

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked: this factory always builds a WalletViewModel whatever
                // modelClass asks for, so use it only to obtain a WalletViewModel.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    WalletViewModel(WalletApi(context)) as T
            }
    }

    override fun updateProfile(phone: String, region: String) {
        viewModelScope.launch {
            // Any exception from the call ends in the same network-retry toast; a reply with ok
            // false is handled separately in onSuccess.
            runCatching { api.updateProfile(phone, region) }
                .onSuccess { result ->
                    if (result.ok) {
                        toast("资料已更新")
                        // Reload only after a confirmed update; on failure the current state is
                        // left as it was.
                        refresh()
                    } else {
                        // A blank server error falls back to the local message, so the toast is
                        // never empty.
                        toast(result.error.ifBlank { "更新失败" })
                    }
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    /** Update an open app's name and its notify / return URLs (api.openAppUpdate). */
    override fun updateOpenApp(appid: String, name: String, notify: String, ret: String) {
        viewModelScope.launch {
            runCatching { api.openAppUpdate(appid, name, notify, ret) }
                .onSuccess { result ->
                    if (result.ok) {
                        toast("应用已更新")
                        loadOpenApps()
                    } else {
                        toast(result.error.ifBlank { "保存失败" })
                    }
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }


    /** Enable / disable one open app (api.openAppStatus; picked by [enable]). */
    override fun toggleOpenApp(appid: String, enable: Boolean) {
        viewModelScope.launch {
            runCatching { api.openAppStatus(appid, enable) }
                .onSuccess { result ->
                    if (result.ok) {
                        toast(if (enable) "应用已启用" else "应用已停用")
                        loadOpenApps()
                    } else {
                        toast(result.error.ifBlank { "操作失败" })
                    }
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    /** Reset an open app's secret, sending the pay password (api.openAppReset). */
    override fun resetOpenAppSecret(appid: String, payPw: String) {
        viewModelScope.launch {
            runCatching { api.openAppReset(appid, payPw) }
                .onSuccess { result ->
                    if (result.ok) {
                        // The old secret stops working at once, so the toast warns of that before
                        // the list reloads.
                        toast("密钥已重置,旧密钥立即失效")
                        loadOpenApps()
                    } else {
                        toast(result.error.ifBlank { "重置失败" })
                    }
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    /** Delete an open app (api.openAppDelete; single app sent as a list). */
    override fun deleteOpenApp(appid: String) {
        viewModelScope.launch {
            // The API takes a batch of appids, so one app goes as a one-element list.
            runCatching { api.openAppDelete(listOf(appid)) }
                .onSuccess { result ->
                    if (result.ok) {
                        toast("应用已删除")
                        loadOpenApps()
                    } else {
                        toast(result.error.ifBlank { "删除失败" })
                    }
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }
}
