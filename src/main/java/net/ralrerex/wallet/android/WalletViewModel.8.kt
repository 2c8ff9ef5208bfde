package net.ralrerex.wallet.android

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.ralrerex.wallet.Money
import net.ralrerex.wallet.PayFlow
import net.ralrerex.wallet.PayStep
import net.ralrerex.wallet.WalletApi

class WalletViewModel(private val api: WalletApi) : ViewModel(), WalletActions {

    // Payment flow in progress; null when no payment is open.
    private var flow: PayFlow? = null

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast is unchecked: this factory returns a WalletViewModel whatever class is
            // requested.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                WalletViewModel(WalletApi(context.applicationContext)) as T
        }
    }

    override fun submitPayPassword(pw: String) {
        // With no open flow, the input is ignored.
        val f = flow ?: return
        // The old error is cleared and busy is set before the suspending call, so the sheet shows
        // progress until applyStep settles it.
        set { copy(pay = pay?.copy(error = "", busy = true)) }
        viewModelScope.launch {
            applyStep(f.afterPassword(pw))
        }
    }

    override fun submitTwofa(code: String) {
        val f = flow ?: return
        set { copy(pay = pay?.copy(error = "", busy = true)) }
        viewModelScope.launch {
            applyStep(f.afterTwofa(code))
        }
    }

    private fun applyStep(step: PayStep) {
        when (step) {
            is PayStep.Done -> {
                // Payment finished: close the pay sheet, drop the scanned code and reload balances.
                flow = null
                set {
                    copy(
                        scan = null,
                        scanError = "",
                        pay = null,
                        paySuccess = step.suc,
                        scanOpen = false
                    )
                }
                refresh()
                // The withdraw sources are reloaded only while that page is shown, since the
                // balance has just changed.
                if (s().page == "withdraw") {
                    loadWithdrawSources()
                }
            }
            is PayStep.Failed -> set { copy(pay = pay?.copy(error = step.message, busy = false)) }
            // Any other step (e.g. a further verification) is shown in the pay sheet.
            else -> set { copy(pay = pay?.copy(step = step, error = "", busy = false)) }
        }
    }

    override fun cancelPay() {
        flow = null
        // Clearing pay hides the sheet. A Failed or intermediate step that arrives after this only
        // copies a non-null pay, so it leaves the sheet closed.
        set { copy(pay = null) }
    }

    override fun resolveCode(code: String) {
        // Whitespace-only input counts as empty.
        val c = code.trim()
        if (c.isEmpty()) {
            set { copy(scanError = "请对准收款码,或粘贴收款码内容 / 云雀ID") }
            return
        }
        set { copy(scanLoading = true, scanError = "") }
        viewModelScope.launch {
            runCatching { api.resolve(c) }
                .onSuccess { result ->
                    if (result.ok) {
                        set { copy(scan = result, scanLoading = false, scanError = "") }
                    } else {
                        set {
                            copy(
                                scanLoading = false,
                                scanError = result.error.ifBlank { "无法识别的收款码内容" }
                            )
                        }
                    }
                }
                .onFailure {
                    set { copy(scanLoading = false, scanError = "网络异常,请重试") }
                }
        }
    }

    override fun clearScan() {
        set { copy(scan = null, scanLoading = false, scanError = "") }
    }

    override fun payScanned(amount: String) {
        val scan = s().scan ?: return
        if (!scan.payable) {
            toast(scan.statusText.ifBlank { "该收款码当前不可付款" })
            return
        }
        // An order code carries its own amount and is paid through the cashier.
        if (scan.mode == "order") {
            // A balance exactly equal to the order amount is enough.
            if (scan.balCents < scan.amtCents) {
                toast("余额不足,还差 ¥${Money.fmt(scan.amtCents - scan.balCents)} 元")
                return
            }
            beginPay(
                PayContext(
                    "收银台支付",
                    scan.name + (if (scan.title.isNotBlank()) " · " + scan.title else ""),
                    scan.amtCents,
                    submit = { pw, twofa -> api.cashierPay(scan.orderNo, pw, twofa) }
                )
            )
            return
        }
        // Unparseable input gives null and ends in the amount toast.
        val cents = Money.parse(amount)
        if (cents != null) {
            if (cents > scan.balCents) {
                toast("余额不足,还差 ¥${Money.fmt(cents - scan.balCents)} 元")
                return
            }
            // With no config loaded, the fee is 0.
            val fee = s().cfg?.feeOf(cents) ?: 0L
            beginPay(
                PayContext(
                    "扫码付款",
                    "收款方 " + scan.name,
                    cents,
                    fee,
                    submit = { pw, twofa -> api.pay(scan.id, amount, pw, twofa) }
                )
            )
            return
        }
        toast("请输入正确金额")
    }
}
