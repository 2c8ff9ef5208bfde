package net.ralrerex.wallet.android

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.ralrerex.wallet.Notice
import net.ralrerex.wallet.PayFlow
import net.ralrerex.wallet.WalletApi

/** WalletActions 的 Android 实现:所有请求跑在 viewModelScope,结果写入 StateFlow。 */
class WalletViewModel(context: Context) : ViewModel(), WalletActions {

    /**
     * Uses the application context so the ViewModel does not hold on to an Activity.
     */
    private val api = WalletApi(context.applicationContext)
    private var flow: PayFlow? = null
    val state: StateFlow<UiState> = MutableStateFlow(UiState())

    // region 前台 App(OpenApp)

    override fun createOpenApp(name: String, domain: String, notify: String, ret: String, reason: String) {
        viewModelScope.launch {
            runCatching { api.openAppCreate(name, notify, ret, reason) }
                .onSuccess { r ->
                    if (r.ok) { toast("申请已提交,等待管理员审核"); loadOpenApps() }
                    else toast(r.error.ifBlank { "提交失败" })
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    // endregion

    // region 通知 / 消息中心

    override fun openNotices() { set { it.copy(showNotices = true) }; loadNotices() }
    override fun closeNotices() { set { it.copy(showNotices = false, currentNotice = null) } }

    override fun loadNotices() {
        viewModelScope.launch {
            // Copies the unread count into me.notifyUnread. If me is null, it stays null.
            runCatching { api.notices() }.onSuccess { n ->
                set { st -> st.copy(notices = n, me = st.me?.copy(notifyUnread = n.unread)) }
            }
        }
    }

    override fun openNotice(n: Notice) {
        set { it.copy(currentNotice = n) }
        // Only unread notices go to the server. The reload then refreshes the unread counts.
        if (!n.read)
            viewModelScope.launch {
                runCatching { api.markNoticeRead(n.id) }.onSuccess { loadNotices() }
            }
    }

    override fun closeNotice() { set { it.copy(currentNotice = null) } }

    override fun markAllNoticesRead() {
        viewModelScope.launch {
            runCatching { api.markNoticesRead() }
                .onSuccess { loadNotices(); toast("已全部标记为已读") }
                .onFailure { toast("操作失败,请重试") }
        }
    }

    override fun deleteNotice(id: Long) {
        viewModelScope.launch {
            runCatching { api.deleteNotices(listOf(id)) }
                .onSuccess { set { st -> st.copy(currentNotice = null) }; loadNotices() }
                .onFailure { toast("删除失败,请重试") }
        }
    }

    // endregion

    override fun clearToast() { set { it.copy(toast = "") } }
    override fun toast(msg: String) { set { it.copy(toast = msg) } }
    override fun dismissSuccess() { set { it.copy(success = null) } }

    override fun beginPay(ctx: PayContext) {
        // Does nothing until both cfg and me are loaded.
        val cfg = s().cfg ?: return
        val me = s().me ?: return
        val f = PayFlow(cfg, me, ctx.amtCents, ctx.submit)
        flow = f
        // Starts each payment with no method chosen.
        set { it.copy(pay = ctx.copy(phase = f.start(), method = "")) }
    }

    override fun changeMethod(method: String) {
        val f = flow ?: return
        val pay = s().pay ?: return
        // Resets the phase to only the status text for the new method before the flow is told
        // about the change.
        set {
            it.copy(
                pay = pay.copy(
                    method = method,
                    phase = PayPhase(
                        statusText = PayFlow.statusTextFor(method, pay.needsRedirect),
                    ),
                ),
            )
        }
        f.changeMethod(method)
    }

    override fun onSubmitted() {
        val f = flow ?: return
        // The flow is cleared before submitted() runs, so a repeated callback returns early and a
        // flow is submitted at most once.
        flow = null
        val ph = f.submitted()
        // A null userAfter or balancesAfter keeps the current me and methods values.
        set { it.copy(pay = s().pay?.copy(phase = ph), me = ph.userAfter ?: it.me, methods = ph.balancesAfter ?: it.methods) }
        ph.successAmountCents?.let { amt ->
            val t = "+¥${"%.2f".format(amt / 100.0)}"
            set { it.copy(successTick = it.successTick + 1, successAmountText = t) }
            // Clears the success banner 2800 ms after it is shown. Each success adds one to
            // successTick, so the UI can tell two successes in a row apart.
            viewModelScope.launch { delay(2800); set { it.copy(successTick = 0, successAmountText = "") } }
        }
    }

    override fun release() { flow?.release(); flow = null }

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                WalletViewModel(context) as T
        }
    }
}
