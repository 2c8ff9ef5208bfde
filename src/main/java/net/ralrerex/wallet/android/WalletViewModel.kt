/*
 * Holds the wallet screen's whole UI state in one StateFlow and turns user actions into WalletApi
 * calls whose results are copied back into that state. Each action launches a coroutine in
 * viewModelScope. Loaders either ignore failures or show a toast. Most write actions toast the
 * outcome and then reload the affected list, or the profile through refresh(). Payments run
 * through a PayFlow held in a private field: beginPay creates it, submitPayPassword and
 * submitTwofa advance it, and applyStep maps each returned step into the pay sheet state. Top-up
 * orders are polled on a timer until they settle, are replaced or are cancelled.
 */
package net.ralrerex.wallet.android

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.ralrerex.wallet.Ident
import net.ralrerex.wallet.Money
import net.ralrerex.wallet.Nav
import net.ralrerex.wallet.Notice
import net.ralrerex.wallet.PayFlow
import net.ralrerex.wallet.PayStep
import net.ralrerex.wallet.R
import net.ralrerex.wallet.Sys
import net.ralrerex.wallet.WalletApi
import net.ralrerex.wallet.createWalletApi

/** 薄状态胶水：持有界面状态，调用 WalletApi 回填数据。 */
class WalletViewModel(
    private val app: Context,
    private val api: WalletApi,
) : ViewModel(), WalletActions {

    /**
     * Where code assigns a fresh UiState directly (logout, a rejected session), every loaded field
     * is dropped, not just the login flags.
     */
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * Returns a snapshot that can be stale by the time a later set runs, so checks based on it
     * hold only for that moment.
     */
    private fun s(): UiState = _state.value
    /**
     * Serves both call forms, `set { copy(...) }` and `set { it.copy(...) }`. update retries the
     * transform if another writer changes the state at the same moment, so transforms must stay free
     * of side effects.
     */
    private fun set(block: UiState.(UiState) -> UiState) = _state.update { it.block(it) }

    // 扫码支付状态机。
    private var flow: PayFlow? = null

    init {
        // Without a saved token the first state is marked logged out at once; with one, refresh()
        // fills the profile asynchronously. The update check runs in both cases.
        if (api.isLoggedIn()) refresh() else _state.value = UiState(loading = false, loggedIn = false)
        checkUpdate()
    }

    fun onAuthorized(token: String) {
        // The token must be saved before refresh(), because refresh() returns early while
        // api.isLoggedIn() is false; device registration then runs alongside it.
        api.saveToken(token)
        refresh()
        registerDevice()
    }

    /** 统一去向：切换页面并加载该页数据。 */
    override fun go(page: String) {
        // The page switches before its data loads, so the screen changes at once and the data
        // fills in when the request returns; an unknown page name changes only the page field.
        set { copy(page = page) }
        // Several pages share a loader: "bills" and "flow" both load bills with default filters,
        // "recon" and "settle" both load reconciliation rows, and "home" and "shop" both call
        // refresh().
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
     * Switching to ADMIN is ignored unless the loaded profile has isAdmin true, and a null profile
     * counts as not admin. The state is set before go() so Nav.landing reads the current ident.
     */
    override fun switchSys(sys: Sys) { if (sys == Sys.ADMIN && s().me?.isAdmin != true) return; set { copy(sys = sys) }; go(Nav.landing(sys, s().ident)) }
    /**
     * Changing identity forces the WALLET system and opens that identity's landing page.
     */
    override fun switchIdent(ident: Ident) { set { copy(sys = Sys.WALLET, ident = ident) }; go(Nav.landing(Sys.WALLET, ident)) }

    override fun refresh() {
        // Without a token no request is made; only the loading and login flags change and the rest
        // of the state stays.
        if (!api.isLoggedIn()) { set { copy(loading = false, loggedIn = false) }; return }
        viewModelScope.launch {
            try {
                val me = api.me()
                // A reply that is not ok or has no profile is treated like an expired session: the
                // token is dropped and the state is replaced with a fresh logged-out one.
                if (!me.ok || me.me == null) {
                    api.clearToken()
                    _state.value = UiState(loading = false, loggedIn = false)
                    return@launch
                }
                // The overview is optional: if it fails, the profile still loads and overview
                // becomes null.
                val ov = runCatching { api.overview() }.getOrNull()
                // A successful load also clears any earlier error message.
                set { copy(loading = false, loggedIn = true, me = me.me, cfg = me.config, overview = ov, error = "") }
            } catch (_: WalletApi.Unauthorized) {
                api.clearToken()
                _state.value = UiState(loading = false, loggedIn = false)
            } catch (e: Exception) {
                // Other errors leave loggedIn and page as they were and only show the message, with
                // a fallback when it has none.
                set { copy(loading = false, error = e.message ?: "网络异常") }
            }
        }
    }

    override fun logout() {
        viewModelScope.launch {
            runCatching { api.logout() }
            // State and the saved token reset even if the server logout fails.
            api.clearToken()
            // The fresh UiState drops every loaded list, the pay sheet and any open notice along
            // with the login flag.
            _state.value = UiState(loading = false, loggedIn = false)
        }
    }

    override fun loadBills(type: String, range: String, q: String) {
        viewModelScope.launch {
            // Failures are ignored here: the previous bills stay in state and no message appears.
            runCatching { api.bills(type, range, q) }.onSuccess { b -> set { copy(bills = b) } }
        }
    }

    override fun loadReceive(amount: String) {
        viewModelScope.launch {
            // A blank amount requests a code without a fixed amount
            runCatching { api.receiveCode(amount.ifBlank { null }) }
                .onSuccess { code -> set { it.copy(receive = code) } }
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
            // Only the rows of the reply are stored; the same unwrap-and-store pattern serves the
            // other admin loaders below.
            runCatching { api.recon() }
                .onSuccess { recon -> set { it.copy(recon = recon.rows) } }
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

    // ---- 管理端数据加载 ----
    // 审计日志加载失败时不提示
    override fun loadAudit(q: String) {
        viewModelScope.launch {
            runCatching { api.adminAudit(q) }
                .onSuccess { v -> set { it.copy(audit = v) } }
        }
    }

    override fun loadAdminFlow(q: String) {
        viewModelScope.launch {
            // Unlike loadAudit, a failure here shows a fixed message, and the previously loaded
            // rows stay.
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
                .onSuccess { v -> set { it.copy(adminConfig = v.config) } }
                .onFailure { toast("参数读取失败") }
        }
    }

    /** 保存成功后重新读取参数并刷新;失败时优先展示后端 error 文案。 */
    override fun saveAdminConfig(values: Map<String, String>) {
        viewModelScope.launch {
            // values goes to the server as given; nothing is checked locally before sending.
            runCatching { api.adminConfigSave(values) }
                .onSuccess { r ->
                    if (r.ok) {
                        toast("参数已保存,对新交易即刻生效")
                        loadAdminConfig()
                        refresh()
                    } else {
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

    override fun setNoticePref(k: String, v: Boolean) {
        viewModelScope.launch {
            // On success all preferences are reloaded from the server instead of patching the one
            // key, so the list shows what the server stored.
            runCatching { api.setNoticePref(k, v) }
                .onSuccess { r ->
                    if (r.ok) {
                        loadNoticePrefs()
                    } else {
                        // A blank server error falls back to the fixed message, so the
                        // toast is never empty.
                        toast(r.error.takeIf { it.isNotBlank() } ?: "该项不可关闭")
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
            // The success message is chosen by ok only after the server accepts, and the
            // withdrawal list is then reloaded.
            runCatching { api.adminWithdrawSettle(entry, ok, note) }
                .onSuccess { r ->
                    if (r.ok) {
                        toast(if (ok) "已标记为退款成功" else "已标记为退款失败并退回余额")
                        loadAdminWithdrawals()
                    } else {
                        toast(r.error.takeIf { it.isNotBlank() } ?: "结单失败")
                    }
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    override fun openTxDetail(entryNo: String) {
        viewModelScope.launch {
            // The whole reply is stored as txDetail. A reply with ok false only toasts and leaves
            // any open record unchanged.
            runCatching { api.txDetail(entryNo) }
                .onSuccess { r ->
                    if (r.ok) set { it.copy(txDetail = r) } else toast("流水不存在或无权查看")
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    /**
     * Setting txDetail to null closes the open record.
     */
    override fun closeTxDetail() = set { it.copy(txDetail = null) }

    override fun setPayPassword(newPw: String, oldPw: String) {
        viewModelScope.launch {
            runCatching { api.setPayPassword(newPw, oldPw) }
                .onSuccess { r ->
                    if (r.ok) {
                        toast("支付密码已保存")
                        // refresh() reloads the profile after the password is saved.
                        refresh()
                    } else {
                        toast(r.error.takeIf { it.isNotBlank() } ?: "保存失败")
                    }
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    override fun forgotPayPassword() {
        viewModelScope.launch {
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
                    // Only the secret and QR data are stored for the setup screen; the profile is
                    // not refreshed until twofaEnable succeeds.
                    if (it.ok) set { s ->
                        s.copy(
                            twofaSecret = it.secret,
                            twofaQr = it.qr,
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
                        // The setup secret and QR are cleared from state once the server enables
                        // the check, before the profile reload.
                        set { s -> s.copy(twofaSecret = "", twofaQr = emptyList()) }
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
                        // The same pattern holds for the account actions here: server ok toasts
                        // and refreshes the profile, otherwise the server error or a fixed
                        // fallback is shown.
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

    override fun updateProfile(phone: String, region: String) {
        viewModelScope.launch {
            runCatching { api.updateProfile(phone, region) }
                .onSuccess { result ->
                    if (result.ok) {
                        toast("资料已更新")
                        refresh()
                    } else {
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

    // region 前台 App(OpenApp)

    override fun createOpenApp(name: String, domain: String, notify: String, ret: String, reason: String) {
        viewModelScope.launch {
            // Success means only that the request was submitted; the app list is reloaded to show
            // it.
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

    override fun openNotices() { set { it.copy(noticesOpen = true) }; loadNotices() }
    /**
     * Closing the center also drops any open notice, so reopening starts at the list.
     */
    override fun closeNotices() { set { it.copy(noticesOpen = false, noticeDetail = null) } }

    override fun loadNotices() {
        viewModelScope.launch {
            // Copies the unread count into me.unread. If me is null, it stays null.
            runCatching { api.notices() }.onSuccess { n ->
                set { st -> st.copy(notices = n, me = st.me?.copy(unread = n.unread)) }
            }
        }
    }

    override fun openNotice(n: Notice) {
        set { it.copy(noticeDetail = n) }
        // Read notices make no request. For unread ones the list reloads once the server accepts
        // the mark, and through loadNotices this also updates me.unread.
        if (!n.read)
            viewModelScope.launch {
                runCatching { api.markNoticeRead(n.id) }.onSuccess { loadNotices() }
            }
    }

    override fun closeNotice() { set { it.copy(noticeDetail = null) } }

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
                .onSuccess { set { st -> st.copy(noticeDetail = null) }; loadNotices() }
                .onFailure { toast("删除失败,请重试") }
        }
    }

    // endregion

    override fun clearToast() { set { it.copy(toast = "") } }
    /**
     * An empty string means no toast; a second toast before clearToast replaces the first.
     */
    override fun toast(msg: String) { set { it.copy(toast = msg) } }
    override fun dismissSuccess() { set { it.copy(success = null) } }

    override fun beginPay(ctx: PayContext) {
        // Without a loaded config or profile the pay sheet does not open and nothing is reported.
        val cfg = s().cfg ?: return
        val me = s().me ?: return
        val f = PayFlow(cfg, me, ctx.amtCents, ctx.submit)
        // The flow lives outside UiState; the sheet shows ctx with the first step from f.start().
        flow = f
        set { it.copy(pay = ctx.copy(step = f.start())) }
    }

    override fun submitPayPassword(pw: String) {
        // After cancelPay or a finished payment, flow is null, so a late submit does nothing.
        val f = flow ?: return
        // The old error is cleared and busy set before the request; pay?.copy leaves pay null if
        // the sheet is already closed.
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
                // Done also drops the scanned code, so the scan page returns to its empty state.
                // step.suc is kept for the success dialog until dismissSuccess.
                set {
                    copy(
                        scan = null,
                        scanError = "",
                        pay = null,
                        success = step.suc,
                    )
                }
                refresh()
                // s().page is read after the set above. The withdraw page reloads its sources here
                // because refresh() does not load them.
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
        // Only the local sheet and flow are dropped; no server call is made.
        set { copy(pay = null) }
    }

    override fun resolveCode(code: String) {
        // Input is trimmed first, so a code of only spaces shows the prompt without a request.
        val c = code.trim()
        if (c.isEmpty()) {
            set { copy(scanError = "请对准收款码,或粘贴收款码内容 / 云雀ID") }
            return
        }
        // scanning marks the request as in flight; each outcome below sets it back to false.
        set { copy(scanning = true, scanError = "") }
        viewModelScope.launch {
            runCatching { api.resolve(c) }
                .onSuccess { result ->
                    if (result.ok) {
                        set { copy(scan = result, scanning = false, scanError = "") }
                    } else {
                        set {
                            copy(
                                scanning = false,
                                scanError = result.error.ifBlank { "无法识别的收款码内容" }
                            )
                        }
                    }
                }
                .onFailure {
                    set { copy(scanning = false, scanError = "网络异常,请重试") }
                }
        }
    }

    override fun clearScan() {
        set { copy(scan = null, scanning = false, scanError = "") }
    }

    override fun payScanned(amount: String) {
        // Nothing happens when no code has been resolved.
        val scan = s().scan ?: return
        if (!scan.payable) {
            toast(scan.statusText.ifBlank { "该收款码当前不可付款" })
            return
        }
        // An order code carries its own amount and is paid through the cashier.
        if (scan.mode == "order") {
            // The check is strict, so a balance equal to the order amount passes; for example, a
            // balance of 500 and an order of 800 cents toasts the 300-cent shortfall formatted by
            // Money.fmt.
            if (scan.balCents < scan.amtCents) {
                toast("余额不足,还差 ¥${Money.fmt(scan.amtCents - scan.balCents)} 元")
                return
            }
            // The order number, not the scanned id, goes to cashierPay. The typed amount is
            // ignored for order codes.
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
        // For other codes the typed amount decides, and an amount that does not parse falls
        // through to the error toast at the end.
        val cents = Money.parse(amount)
        if (cents != null) {
            // The balance check compares the amount alone; for example, 1000 cents against a
            // balance of 600 toasts a 400-cent shortfall.
            if (cents > scan.balCents) {
                toast("余额不足,还差 ¥${Money.fmt(cents - scan.balCents)} 元")
                return
            }
            // With no config loaded the fee shown is 0.
            val fee = s().cfg?.feeOf(cents) ?: 0L
            // The submit lambda sends the amount string as typed, not cents. beginPay hands it to
            // PayFlow.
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

    // ---- WalletActions（转账 / 提现 / 充值）----
    override fun transfer(to: String, amount: String, note: String) {
        // return toast(...) works because toast returns Unit, so an invalid amount exits right
        // after the message.
        val c = Money.parse(amount) ?: return toast("请输入正确金额")
        // Transfers pass no fee, and the trailing lambda is the submit handed to PayFlow.
        beginPay(PayContext(
            title = "转账验证",
            sub = "转账给 $to · 免手续费",
            amtCents = c,
        ) { pw, totp -> api.transfer(to, amount, pw, totp, note) })
    }

    override fun createTopup(amount: String) {
        // The amount is only checked locally; the original string is what goes to the server.
        if (Money.parse(amount) == null) return toast("请输入正确金额")
        viewModelScope.launch {
            set { copy(busy = true) }
            val created = runCatching { api.topupCreate(amount) }.getOrNull()
            // busy clears right after the call whether it succeeded or threw, because runCatching
            // turns an exception into null.
            set { copy(busy = false) }
            val order = created?.order
            // Both ok and a non-null order are required. An ok reply without an order counts as a
            // failure, which shows the server error or the fallback.
            if (created?.ok == true && order != null) {
                set { copy(topup = order, topupQr = created.qr) }
                pollTopup(order.orderNo)
            } else toast(created?.error?.takeIf { it.isNotEmpty() } ?: "下单失败")
        }
    }

    private fun pollTopup(orderNo: String) {
        viewModelScope.launch {
            repeat(100) { // 5min/3s
                delay(3000)
                val cur = s().topup
                // Polling stops once the shown order differs: cancelTopup sets it to null, and a
                // later createTopup replaces it with a new order.
                if (cur?.orderNo != orderNo) return@launch
                val st = runCatching { api.topupStatus(orderNo) }.getOrNull()
                // 查询失败或仍待支付时继续轮询
                if (st != null) {
                    // "OD" clears the order, reloads balances and toasts; "WP" keeps polling; any
                    // other status clears the order with no message. After the last try the order
                    // stays shown and is no longer checked.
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
        // The server cancel runs in the background and its result is ignored. The local state
        // clears right away, which also stops pollTopup on its next tick.
        viewModelScope.launch { runCatching { api.topupCancel(o.orderNo) } }
        set { copy(topup = null, topupQr = emptyList()) }
    }

    override fun withdraw(amount: String, srcOrder: String) {
        val c = Money.parse(amount) ?: return toast("请输入正确金额")
        val ws = s().withdrawSources
        // 免手续费时不收手续费；否则金额须高于手续费
        val fee = if (ws?.feeFree == true) 0L else s().cfg?.feeOf(c) ?: 0L
        // For example, if feeOf returns 200 for 150 cents, 150 <= 200 is rejected. When feeFree is
        // true the fee is 0 and this check is skipped.
        if (c <= fee && ws?.feeFree != true) return toast("提现金额不足以覆盖最低手续费")
        // The fee computed above is passed to the pay context, and the submit sends the amount
        // string and source order as given.
        beginPay(PayContext(
            title = "提现验证",
            sub = "原路退回支付宝 · 原单 $srcOrder", amtCents = c, feeCents = fee,
        ) { pw, totp -> api.withdraw(amount, srcOrder, pw, totp) })
    }

    /** 启动时询问服务端的安卓版本，比当前新才提示更新。 */
    private fun checkUpdate() {
        viewModelScope.launch {
            // Failures are ignored; update is set only when the reply is ok and ApkUpdater.isNewer
            // accepts the server version.
            runCatching { api.version() }.onSuccess { v ->
                if (v.ok && ApkUpdater.isNewer(v.android)) set { copy(update = v.android) }
            }
        }
    }

    override fun startUpdate() {
        val rel = s().update ?: return
        // A download already running is not started twice.
        if (s().updateProgress in 0..100) return
        // Progress 0 marks the download as started before the coroutine runs, so a second tap in
        // between is caught by the check above.
        set { copy(updateProgress = 0) }
        viewModelScope.launch {
            // Progress callbacks write straight into state. On success update is cleared and
            // progress reset to -1 before install is requested.
            ApkUpdater.download(app, rel) { pct -> set { copy(updateProgress = pct) } }
                .onSuccess { apk ->
                    set { copy(update = null, updateProgress = -1) }
                    ApkUpdater.install(app, apk)
                }
                .onFailure { e ->
                    set { copy(updateProgress = -1) }
                    toast(e.message ?: "下载失败")
                }
        }
    }

    override fun dismissUpdate() { set { copy(update = null, updateProgress = -1) } }

    /** 登录后向服务端登记本机。 */
    private fun registerDevice() {
        viewModelScope.launch {
            // Failures are ignored; an empty model string is sent if Build.MODEL is null.
            runCatching { api.registerDevice("android", android.os.Build.MODEL.orEmpty(), ApkUpdater.currentVersion()) }
        }
    }

    override fun addLedger(amount: String, cat: String, note: String) {
        // The amount is only parsed to check it, and success reloads bills with the default
        // filters.
        if (Money.parse(amount) == null) return toast("请输入正确金额")
        viewModelScope.launch {
            runCatching { api.ledgerAdd(amount, cat, note) }
                .onSuccess { r ->
                    if (r.ok) { toast("已记一笔"); loadBills() } else toast(r.error.ifBlank { "记账失败" })
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    override fun freezeAccount(id: String, frozen: Boolean) {
        viewModelScope.launch {
            runCatching { api.adminFreeze(id, frozen) }
                .onSuccess { r ->
                    if (r.ok) { toast(if (frozen) "账号已冻结" else "账号已解冻"); loadAdminAccounts() }
                    else toast(r.error.ifBlank { "操作失败" })
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    override fun reviewApp(appid: String, status: String, reason: String) {
        viewModelScope.launch {
            runCatching { api.adminReviewApp(appid, status, reason) }
                .onSuccess { r ->
                    if (r.ok) {
                        // Any status other than "active" or "rejected" gets the disabled message.
                        toast(when (status) { "active" -> "应用已启用"; "rejected" -> "已驳回并通知商户"; else -> "应用已停用" })
                        loadAdminApps()
                    } else toast(r.error.ifBlank { "操作失败" })
                }
                .onFailure { toast("网络异常,请重试") }
        }
    }

    override fun clearReadNotices() {
        // Only read notices among the currently loaded rows are sent; if there are none, no
        // request is made.
        val ids = s().notices?.rows.orEmpty().filter { it.read }.map { it.id }
        if (ids.isEmpty()) return
        viewModelScope.launch {
            runCatching { api.deleteNotices(ids) }
                .onSuccess { loadNotices() }
                .onFailure { toast("删除失败,请重试") }
        }
    }

    // 超管会话的对端指纹，聊天页据此打开会话。
    private var peer = ""

    override fun setPeer(ph: String) { peer = ph }

    companion object {
        /** 注入 Context 的轻量 Factory。 */
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The application context is used so that the ViewModel, which outlives an
                // Activity, holds no Activity reference. The base URL comes from a string
                // resource.
                val appCtx = context.applicationContext
                // modelClass is not checked; the cast assumes this factory is only asked for
                // WalletViewModel.
                return WalletViewModel(appCtx, createWalletApi(appCtx, appCtx.getString(R.string.base_url))) as T
            }
        }
    }
}
