package net.ralrerex.wallet.android

import net.ralrerex.wallet.AdminAccount
import net.ralrerex.wallet.AdminApp
import net.ralrerex.wallet.AdminConfigValues
import net.ralrerex.wallet.AdminFlowRow
import net.ralrerex.wallet.AdminOverview
import net.ralrerex.wallet.AdminWithdrawal
import net.ralrerex.wallet.AndroidRelease
import net.ralrerex.wallet.ApiLogRow
import net.ralrerex.wallet.AuditLog
import net.ralrerex.wallet.Bills
import net.ralrerex.wallet.Ident
import net.ralrerex.wallet.Me
import net.ralrerex.wallet.Notice
import net.ralrerex.wallet.Notices
import net.ralrerex.wallet.OpenApp
import net.ralrerex.wallet.Overview
import net.ralrerex.wallet.PublicConfig
import net.ralrerex.wallet.ReceiveCode
import net.ralrerex.wallet.ReconRow
import net.ralrerex.wallet.ResolveResult
import net.ralrerex.wallet.Success
import net.ralrerex.wallet.Sys
import net.ralrerex.wallet.TopupOrder
import net.ralrerex.wallet.TxDetail
import net.ralrerex.wallet.WithdrawSources

/**
 * Immutable UI state of the wallet app.
 */
data class UiState(
    val loading: Boolean = true,
    val loggedIn: Boolean = false,
    val me: Me? = null,
    val cfg: PublicConfig? = null,
    val sys: Sys = Sys.WALLET,
    val ident: Ident = Ident.CONSUMER,
    val page: String = "home",

    // data
    val overview: Overview? = null,
    val bills: Bills? = null,
    val notices: Notices? = null,
    val receive: ReceiveCode? = null,
    val scan: ResolveResult? = null,
    val scanning: Boolean = false,
    val scanError: String = "",
    val withdrawSources: WithdrawSources? = null,
    val topup: TopupOrder? = null,
    val topupQr: List<String> = emptyList(),
    val openApps: List<OpenApp> = emptyList(),
    val recon: List<ReconRow> = emptyList(),
    // admin
    val adminOverview: AdminOverview? = null,
    val adminAccounts: List<AdminAccount> = emptyList(),
    val adminApps: List<AdminApp> = emptyList(),
    val audit: AuditLog? = null,
    val adminFlow: List<AdminFlowRow> = emptyList(),
    val apiLogs: List<ApiLogRow> = emptyList(),
    val adminConfig: AdminConfigValues? = null,
    val noticePrefs: Map<String, Boolean> = emptyMap(),
    val adminWithdrawals: List<AdminWithdrawal> = emptyList(),
    val txDetail: TxDetail? = null,
    val twofaSecret: String = "",
    val twofaQr: List<String> = emptyList(),
    val noticesOpen: Boolean = false,
    val noticeDetail: Notice? = null,

    val pay: PayContext? = null,
    val success: Success? = null,

    val error: String = "",
    val toast: String = "",
    val busy: Boolean = false,

    /** Available Android release, or null. */
    val update: AndroidRelease? = null,
    /** Update download progress, -1 by default. */
    val updateProgress: Int = -1,
)
