/*
 * Declares every action the screens can trigger, grouped by feature: navigation, the payment
 * cashier, ledger, transfer, top-up, scan payment, withdrawals and bills, Alipay binding, profile,
 * notices, admin reconciliation and management, and open-app integration. MainActivity passes the
 * view model to WalletApp as this interface, so screens call these methods rather than the view
 * model directly. Every method returns Unit, so results reach the UI only through state the
 * implementer publishes. Amounts arrive as raw strings, which leaves parsing and validation to the
 * implementation.
 */
package net.ralrerex.wallet.android

import net.ralrerex.wallet.Ident
import net.ralrerex.wallet.Notice
import net.ralrerex.wallet.Sys

/** 视图层可调用的动作集合，由 [WalletViewModel] 实现。 */
interface WalletActions {
    // ── 导航 / 基础 ──
    fun go(page: String)
    fun refresh()
    fun toast(msg: String)
    fun clearToast()
    fun startUpdate()
    fun dismissUpdate()
    fun dismissSuccess()
    fun twofaSetup()
    fun submitTwofa(code: String)
    fun twofaEnable(code: String, app: String)
    fun twofaDisable(payPw: String, totp: String)
    fun switchSys(sys: Sys)
    fun switchIdent(ident: Ident)
    fun resolveCode(code: String)
    fun logout()

    // ── 支付收银台 ──
    fun beginPay(ctx: PayContext)
    fun submitPayPassword(pw: String)
    fun cancelPay()

    // ── 记账本 ──
    fun addLedger(amount: String, cat: String, note: String)

    // ── 转账 ──
    fun transfer(to: String, amount: String, note: String)

    // ── 充值 ──
    fun createTopup(amount: String)
    fun cancelTopup()

    // ── 扫码支付 ──
    fun payScanned(amount: String)
    fun clearScan()

    // ── 提现 / 账单 ──
    fun loadWithdrawSources()
    fun withdraw(amount: String, srcOrder: String)
    /**
     * In Kotlin an override cannot redeclare default arguments, so the defaults written here are
     * the ones every caller gets when it omits filters. The same applies to loadReceive,
     * loadApiLogs, loadAudit and the admin loaders.
     */
    fun loadBills(type: String = "all", range: String = "all", q: String = "")
    fun openTxDetail(entryNo: String)
    fun closeTxDetail()

    // ── 支付宝绑定 ──
    fun alipayBind(account: String, realName: String, payPw: String)
    /**
     * Unbinding asks for both the payment password and a TOTP code, as twofaDisable does, while
     * binding needs only the payment password.
     */
    fun alipayUnbind(payPw: String, totp: String)

    // ── 资料维护 ──
    fun loadReceive(amount: String = "")
    fun setPayPassword(newPw: String, oldPw: String)
    fun forgotPayPassword()
    fun updateProfile(phone: String, region: String)

    // ── 消息通知 ──
    fun loadNotices()
    fun markAllNoticesRead()
    fun openNotices()
    fun openNotice(n: Notice)
    fun closeNotice()
    fun loadNoticePrefs()
    fun setNoticePref(k: String, v: Boolean)
    fun loadApiLogs(q: String = "")
    fun closeNotices()
    fun deleteNotice(id: Long)
    fun clearReadNotices()
    /** 记下超管会话的对端指纹，供聊天页使用。 */
    fun setPeer(ph: String)

    // ── 对账管理（管理员）──
    fun loadRecon()
    fun freezeAccount(id: String, frozen: Boolean)
    fun loadAdminWithdrawals()
    fun settleWithdraw(entry: String, ok: Boolean, note: String)
    fun loadAdminConfig()
    /**
     * Values travel as a string-to-string map, so any typing or range checks belong to the
     * implementer.
     */
    fun saveAdminConfig(values: Map<String, String>)

    // ── 管理员管理 ──
    fun loadAdminOverview()
    fun loadAdminApps(status: String = "")
    fun reviewApp(appid: String, status: String, reason: String = "")
    fun loadAudit(q: String = "")
    fun loadAdminAccounts(q: String = "")
    fun loadAdminFlow(q: String = "")

    // ── 开放接入 openApp ──
    fun loadOpenApps()
    fun createOpenApp(name: String, domain: String, notify: String, ret: String, reason: String)
    fun updateOpenApp(appid: String, name: String, notify: String, ret: String)
    fun toggleOpenApp(appid: String, enable: Boolean)
    fun deleteOpenApp(appid: String)
    /**
     * Resetting a secret is gated by the payment password, unlike the other open-app calls.
     */
    fun resetOpenAppSecret(appid: String, payPw: String)
}
