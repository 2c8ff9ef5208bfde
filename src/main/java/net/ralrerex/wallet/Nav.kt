/*
 * Holds fixed menus of bilingual NavItem entries for each system and identity, and picks the
 * bottom tabs, the side menu or the landing key from a Sys and an Ident. For WALLET, any Ident
 * other than MERCHANT gets the consumer menus.
 */
package net.ralrerex.wallet

object Nav {
    val consumer = listOf(
        NavItem("home", "总览", "Overview"), NavItem("receive", "收款码", "Receive QR"),
        NavItem("scan", "扫一扫", "Scan"), NavItem("transfer", "转账", "Transfer"),
        NavItem("topup", "充值", "Top up"), NavItem("withdraw", "提现", "Withdraw"),
        NavItem("bills", "账单", "Bills"), NavItem("mine", "我的", "Profile"),
    )
    val merchant = listOf(
        NavItem("shop", "经营概览", "Overview"), NavItem("receive", "商家收款码", "Receive QR"),
        NavItem("bills", "收款账单", "Receipts"), NavItem("settle", "结算对账", "Settlement"),
        NavItem("withdraw", "提现", "Withdraw"), NavItem("mine", "我的", "Profile"),
    )
    val consumerBottom = listOf(
        NavItem("home", "总览", "Home"), NavItem("receive", "收款", "Receive"),
        NavItem("scan", "扫码", "Scan"), NavItem("bills", "账单", "Bills"), NavItem("mine", "我的", "Me", tabZh = "我的"),
    )
    val merchantBottom = listOf(
        NavItem("shop", "经营", "Shop"), NavItem("receive", "收款码", "QR"),
        NavItem("bills", "账单", "Bills"), NavItem("settle", "对账", "Settle"), NavItem("mine", "我的", "Me"),
    )
    /**
     * These entries pass a fourth argument as the short Chinese tab text, so for "apps"
     * label(false) gives "应用与密钥" and tab(false) gives "应用".
     */
    val pay = listOf(
        NavItem("apps", "应用与密钥", "Apps & keys", "应用"), NavItem("docs", "接口文档", "API docs", "文档"),
        NavItem("sandbox", "联调沙箱", "Sandbox", "沙箱"), NavItem("recon", "对账中心", "Reconciliation", "对账"),
    )
    val admin = listOf(
        NavItem("over", "风控概览", "Risk", "风控"), NavItem("acct", "账号管控", "Accounts", "账号"),
        NavItem("flow", "全局流水", "Flow", "流水"), NavItem("apps", "商户应用审批", "Merchant apps", "审批"),
        NavItem("audit", "审计日志", "Audit", "审计"),
    )
    val mineMenu = listOf(
        NavItem("info", "个人信息", "Profile"), NavItem("lpw", "登录密码", "Login password"),
        NavItem("ppw", "支付密码", "Payment password"), NavItem("sec", "两步认证", "Two-factor"),
        NavItem("ali", "支付宝绑定", "Alipay binding"), NavItem("notif", "通知与推送", "Notifications"),
        NavItem("agree", "协议与合规", "Terms & compliance"), NavItem("open", "蓝鲸开放平台", "Bluewhale open platform"),
    )

    /**
     * PAY appends a "mine" entry that its side menu lacks, giving five tabs against four side
     * items. ADMIN shows the same list in both places.
     */
    fun bottomFor(sys: Sys, ident: Ident): List<NavItem> = when (sys) {
        Sys.PAY -> pay + NavItem("mine", "我的", "Me", tabZh = "我的")
        Sys.ADMIN -> admin
        Sys.WALLET -> if (ident == Ident.MERCHANT) merchantBottom else consumerBottom
    }
    fun sideFor(sys: Sys, ident: Ident): List<NavItem> = when (sys) {
        Sys.PAY -> pay
        Sys.ADMIN -> admin
        Sys.WALLET -> if (ident == Ident.MERCHANT) merchant else consumer
    }
    /**
     * Each returned key matches the first key of the list sideFor gives for the same arguments.
     * For example, WALLET with MERCHANT gives "shop", which is first in merchant.
     */
    fun landing(sys: Sys, ident: Ident): String = when (sys) {
        Sys.PAY -> "apps"
        Sys.ADMIN -> "over"
        Sys.WALLET -> if (ident == Ident.MERCHANT) "shop" else "home"
    }
}
