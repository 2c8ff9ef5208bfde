package net.ralrerex.wallet.android

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import net.ralrerex.wallet.Money
import net.ralrerex.wallet.WalletApi

/**
 * 持有所有网络调用 + UI 状态。
 */
class WalletViewModel(
    private val api: WalletApi,
    private val state: StateFlow<UiState>,
) : ViewModel(), WalletActions {

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The ViewModel outlives the Activity, so only the application context is kept.
                val appCtx = context.applicationContext
                val state = MutableStateFlow(UiState())
                val vm = WalletViewModel(WalletClient.get(appCtx), state)
                return vm as T
            }
        }
    }

    // ---- WalletActions（转账 / 提现 / 充值）----
    override fun transfer(to: String, amount: String, note: String) {
        val c = Money.parse(amount) ?: return toast("请输入正确金额")
        beginPay(PayContext(
            title = "转账验证",
            detail = "转账给 $to · 免手续费",
            amountCents = c,
        ) { uid, pay -> api.transfer(to, amount, uid, pay, note) })
    }

    override fun createTopup(amount: String) {
        if (Money.parse(amount) == null) return toast("请输入正确金额")
        viewModelScope.launch {
            set { copy(topupBusy = true) }
            val created = runCatching { api.topupCreate(amount) }.getOrNull()
            // Runs whether the call succeeded or threw, so the busy flag never sticks.
            set { copy(topupBusy = false) }
            val order = created?.order
            if (created?.ok == true && order != null) {
                set { copy(topup = order, topupQr = created.qr) }
                pollTopup(order.orderNo)
            } else toast(created?.error?.takeIf { it.isNotEmpty() } ?: "下单失败")
        }
    }

    private fun pollTopup(orderNo: String) {
        viewModelScope.launch {
            // 100 polls 3 s apart give up after about 5 minutes without touching state.
            repeat(100) { // 5min/3s
                delay(3000)
                val cur = s().topup
                // Cancelling or replacing the top-up changes or clears the stored order, so this
                // loop ends on its next tick instead of polling a stale order.
                if (cur?.orderNo != orderNo) return@launch
                val st = runCatching { api.topupStatus(orderNo) }.getOrNull()
                // 查询失败或仍待支付时继续轮询
                if (st != null) {
                    // Only "OD" refreshes the balance. Any status other than "OD" or "WP" drops
                    // the order silently.
                    when (st.status) {
                        "OD" -> { set { copy(topup = null, topupQr = emptyList()) }; refresh(); toast("充值已到账"); return@launch }
                        "WP" -> {}
                        else -> { set { copy(topup = null, topupQr = emptyList()) }; return@launch }
                    }
                }
            }
        }
    }

    override fun cancelTopup() {
        val o = s().topup ?: return
        viewModelScope.launch { runCatching { api.topupCancel(o.orderNo) } }
        // State is cleared at once without waiting for the cancel call, whose failure is ignored.
        set { copy(topup = null, topupQr = emptyList()) }
    }

    override fun withdraw(amount: String, srcOrder: String) {
        val c = Money.parse(amount) ?: return toast("请输入正确金额")
        val ws = s().withdrawSources
        // 免手续费时不收手续费；否则金额须高于手续费
        val fee = if (ws?.feeFree == true) 0L else s().cfg?.feeOf(c) ?: 0L
        // The amount must strictly exceed the fee: 200 cents with a 200-cent fee is rejected.
        if (c <= fee && ws?.feeFree != true) return toast("提现金额不足以覆盖最低手续费")
        beginPay(PayContext(
            title = "提现验证",
            detail = "原路退回支付宝 · 原单 $srcOrder", amountCents = c, fee = fee,
        ) { uid, pay -> api.withdraw(amount, srcOrder, uid, pay) })
    }
}
