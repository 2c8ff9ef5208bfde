// Stand-in for the wallet's server: the /api/admin endpoints (overview, accounts and freezing, global flow,
// app review, audit log with chain check, withdrawal settlement, API logs, config). Admin role only.
package net.ralrerex.wallet.stub

import net.ralrerex.wallet.AdminAccount
import net.ralrerex.wallet.AdminAccounts
import net.ralrerex.wallet.AdminApp
import net.ralrerex.wallet.AdminApps
import net.ralrerex.wallet.AdminConfig
import net.ralrerex.wallet.AdminConfigValues
import net.ralrerex.wallet.AdminFlow
import net.ralrerex.wallet.AdminFlowRow
import net.ralrerex.wallet.AdminOverview
import net.ralrerex.wallet.AdminWithdrawal
import net.ralrerex.wallet.AdminWithdrawals
import net.ralrerex.wallet.ApiLogs
import net.ralrerex.wallet.AuditLog

private fun String.has(q: String) = contains(q, ignoreCase = true)

fun Router.adminRoutes(s: StubState) {
    get("/api/admin/overview") { _ ->
        val day = today()
        val moving = s.entries.filter { it.type != "ledger" }
        json(AdminOverview(
            ok = true,
            accounts = s.accounts.size,
            frozen = s.accounts.values.count { it.frozen },
            totalBalCents = s.accounts.values.sumOf { it.balCents },
            txCount = moving.size,
            feeIncomeCents = s.entries.filter { it.type == "receive" || (it.type == "withdraw" && it.status != "UD") }.sumOf { it.feeCents },
            auditCount = s.audit.size,
            auditChainOK = s.chainBreak().isEmpty(),
            pendingWithdraw = s.pendingWithdrawals(),
            pendingApps = s.pendingApps(),
            apiCalls = s.apiLogs.size.toLong(),
            todayInCents = moving.filter { (it.type == "receive" || it.type == "topup") && it.createdAt.startsWith(day) }.sumOf { it.amtCents },
        ))
    }
    get("/api/admin/accounts") { c ->
        val q = c.q("q").trim()
        val rows = s.accounts.values.filter { q.isEmpty() || listOf(it.id, it.name, it.realName, it.phone).any { f -> f.has(q) } }
            .map { AdminAccount(it.id, it.name, it.realName, it.role, it.frozen, it.tfaOn, it.balCents, it.alipay != null, it.created, it.lastLogin) }
        json(AdminAccounts(true, rows))
    }
    post("/api/admin/freeze") { c ->
        val a = s.accounts[c.str("id")] ?: return@post fail("账户不存在")
        if (a.isAdmin) return@post fail("不能冻结管理员")
        val frozen = c.bool("frozen")
        a.frozen = frozen
        s.audit(c.me.id, if (frozen) "freeze" else "unfreeze", "${a.id} ${a.name}", c.ip)
        ok()
    }
    get("/api/admin/flow") { c ->
        val q = c.q("q").trim()
        val rows = s.entriesOf(null).filter { e ->
            val owner = s.accounts[e.owner]?.name ?: ""
            q.isEmpty() || listOf(e.entryNo, owner, e.owner, e.counterparty, e.note).any { it.has(q) }
        }.take(500).map { e ->
            AdminFlowRow(e.entryNo, e.type, e.direction, e.amtCents, e.feeCents, e.status, e.counterparty, e.note,
                e.createdAt, s.accounts[e.owner]?.name ?: "", e.owner)
        }
        json(AdminFlow(true, rows))
    }
    get("/api/admin/apps") { c ->
        val status = c.q("status").trim()
        val rows = s.apps.values.reversed().filter { status.isEmpty() || it.status == status }.map {
            AdminApp(it.appid, it.name, it.owner, s.accounts[it.owner]?.name ?: "", it.notify, it.reason, it.rejectReason,
                it.status, it.calls, it.created, it.reviewedBy, it.reviewedAt)
        }
        json(AdminApps(true, rows))
    }
    post("/api/admin/apps/review") { c ->
        val app = s.apps[c.str("appid")] ?: return@post fail("应用不存在")
        s.reviewApp(c.me, app, c.str("status"), c.str("reason"), c.ip)?.let { return@post fail(it) }
        ok()
    }
    get("/api/admin/audit") { c ->
        val q = c.q("q").trim()
        val rows = s.audit.reversed().filter { q.isEmpty() || listOf(it.auditNo, it.actor, it.action, it.detail).any { f -> f.has(q) } }
        json(AuditLog(true, rows.map { it.row() }, s.chainBreak()))
    }
    get("/api/admin/withdrawals") { _ ->
        val rows = s.entriesOf(null).filter { it.type == "withdraw" }.map { e ->
            AdminWithdrawal(e.entryNo, e.type, e.direction, e.amtCents, e.feeCents, e.status, e.counterparty, e.note,
                e.refOrder, e.createdAt, e.paidAt, s.accounts[e.owner]?.name ?: "", e.owner, e.counterparty.removePrefix("支付宝 "))
        }
        json(AdminWithdrawals(true, rows))
    }
    post("/api/admin/withdrawals/settle") { c ->
        val e = s.entries.find { it.entryNo == c.str("entryNo") && it.type == "withdraw" } ?: return@post fail("提现记录不存在")
        if (e.status != "RD") return@post fail("该提现已处理")
        val success = c.bool("ok")
        val note = c.str("note").trim()
        val row = s.audit(c.me.id, "withdraw_settle", "${e.entryNo} ${if (success) "CD" else "UD"}" + (if (note.isNotEmpty()) " $note" else ""), c.ip)
        e.status = if (success) "CD" else "UD"
        e.paidAt = nowTs()
        e.auditNo = row.auditNo
        if (note.isNotEmpty()) e.note = note
        if (success) {
            s.notify(e.owner, "system", "提现已到账", "提现 ${yuan(e.amtCents)} 已到账 ${e.counterparty}", "withdraw")
        } else {
            s.post(e.owner, "refund", "in", e.amtCents, counterparty = "提现退回", note = "提现 ${e.entryNo} 退款失败,已退回余额",
                refOrder = e.refOrder, groupNo = e.groupNo, auditNo = row.auditNo)
            s.topups[e.refOrder]?.let { it.remainCents += e.amtCents }
            s.notify(e.owner, "system", "提现失败", "提现 ${yuan(e.amtCents)} 失败,已退回余额" + (if (note.isNotEmpty()) ":$note" else ""), "withdraw")
        }
        ok()
    }
    get("/api/admin/apilogs") { c ->
        val q = c.q("q").trim()
        val rows = s.apiLogs.reversed().filter { q.isEmpty() || listOf(it.app, it.ep, it.order, it.code, it.msg).any { f -> f.has(q) } }
        json(ApiLogs(true, rows))
    }
    get("/api/admin/config") { _ ->
        fun v(k: String) = s.config.getValue(k).toString()
        json(AdminConfig(true, AdminConfigValues(v("fee_pct_bp"), v("fee_fixed_cents"), v("threshold_cents"),
            v("policy_wait_sec"), v("session_days"), v("topup_expire_sec"), v("idle_timeout_sec"))))
    }
    post("/api/admin/config") { c ->
        val values = c.map("values")
        for ((k, v) in values) {
            val n = if (v.matches(Regex("\\d{1,12}"))) v.toLong() else null
            if (k !in s.config || n == null || (k == "fee_pct_bp" && n > 10000)) return@post fail("配置项不合法:$k")
        }
        values.forEach { (k, v) -> s.config[k] = v.toLong() }
        s.audit(c.me.id, "config", values.entries.joinToString(",") { "${it.key}=${it.value}" }, c.ip)
        ok()
    }
}
