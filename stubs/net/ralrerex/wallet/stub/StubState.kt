// Stand-in for the wallet's server: its in-memory state (accounts, sessions, ledger, top-up and cashier
// orders, open-platform apps, notices, audit chain, API logs, config) and the posting functions that the
// endpoints and the seed both go through. Every field is public and mutable so tests can reach in.
package net.ralrerex.wallet.stub

import net.ralrerex.wallet.AlipayBinding
import net.ralrerex.wallet.ApiLogRow
import net.ralrerex.wallet.AuditRow
import net.ralrerex.wallet.Money
import net.ralrerex.wallet.Notice
import net.ralrerex.wallet.PublicConfig
import net.ralrerex.wallet.Tx
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

val TS: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private val NO_DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")

fun nowTs(): String = LocalDateTime.now().format(TS)
fun today(): String = LocalDate.now().toString()
fun yuan(cents: Long): String = "¥" + Money.fmt(cents)

fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

private val random = SecureRandom()
fun randomHex(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

class Device(val platform: String, val model: String)

class Account(
    val id: String,
    var name: String,
    var realName: String,
    var role: String = "user",
    var phone: String = "",
    var region: String = "",
    var created: String = nowTs(),
) {
    var lastLogin = ""
    var balCents = 0L
    /** Plain text; null = not set. */
    var payPw: String? = null
    var frozen = false
    var tfaOn = false
    var tfaApp = ""
    /** The enabled 2FA secret (base32); compute codes with Totp.code(tfaSecret!!). */
    var tfaSecret: String? = null
    var pendingTfaSecret: String? = null
    var alipay: AlipayBinding? = null
    var policyAgreed = true
    val noticePrefs = linkedMapOf("pay" to true, "recv" to true, "system" to true, "mail" to true, "security" to true)
    val devices = mutableListOf<Device>()
    val isAdmin: Boolean get() = role == "admin"
}

/** One ledger posting; the fields of Tx plus its owner. */
class Entry(
    val seq: Long,
    val entryNo: String,
    val groupNo: String,
    val owner: String,
    val type: String,
    val direction: String,
    val amtCents: Long,
    val feeCents: Long,
    val channel: String,
    var status: String,
    val counterparty: String,
    var note: String,
    val cat: String,
    val refOrder: String,
    var auditNo: String,
    val createdAt: String,
    var paidAt: String?,
) {
    val isIn: Boolean get() = direction == "in"
    /** What this posting did to the owner's balance ("ledger" never moves it). */
    val effect: Long get() = when {
        type == "ledger" -> 0
        isIn -> amtCents - feeCents
        else -> -amtCents
    }
    fun tx() = Tx(entryNo, groupNo, type, direction, amtCents, feeCents, channel, status, counterparty, note, cat,
        refOrder, auditNo, createdAt, paidAt)
}

/** A top-up order: WP (awaiting payment) / OD (paid) / CL (cancelled) / EX (expired). */
class Topup(
    val orderNo: String,
    val owner: String,
    val amtCents: Long,
    var status: String = "WP",
    val created: Long = System.currentTimeMillis(),
    var paidAt: String = "",
    var remainCents: Long = 0,
)

/** An order made through the gateway, paid in the app at the cashier: WP / OD. */
class CashierOrder(
    val orderNo: String,
    val appid: String,
    val merchant: String,
    val amtCents: Long,
    val subject: String,
    var status: String = "WP",
)

/** An open-platform app: pending / active / rejected / disabled. */
class MerchantApp(
    val appid: String,
    val owner: String,
    var name: String,
    var notify: String,
    var ret: String,
    var reason: String,
    val created: String = nowTs(),
) {
    var status = "pending"
    var secret = ""
    var rejectReason = ""
    var calls = 0L
    var reviewedBy = ""
    var reviewedAt = ""
    var disabledBy = ""
    val issued: Boolean get() = status == "active" || status == "disabled"
}

class UserNotice(
    val id: Long, val owner: String, val title: String, val body: String,
    val time: String, val kind: String, val link: String,
) {
    var read = false
    fun row() = Notice(id, title, body, time, kind, read, link)
}

class AuditEntry(
    var auditNo: String, var ts: String, var actor: String, var action: String,
    var detail: String, var ip: String, var hash: String,
) {
    fun row() = AuditRow(auditNo, ts, actor, action, detail, ip, hash)
}

class StubState(val baseUrl: String) {
    /** Admin-tunable settings (AdminConfigValues keys). */
    val config = linkedMapOf(
        "fee_pct_bp" to 300L, "fee_fixed_cents" to 100L, "threshold_cents" to 50000L, "policy_wait_sec" to 5L,
        "session_days" to 30L, "topup_expire_sec" to 300L, "idle_timeout_sec" to 0L,
    )
    val accounts = linkedMapOf<String, Account>()
    /** Bearer token → account id. */
    val sessions = linkedMapOf<String, String>()
    val entries = mutableListOf<Entry>()
    val topups = linkedMapOf<String, Topup>()
    val orders = linkedMapOf<String, CashierOrder>()
    val apps = linkedMapOf<String, MerchantApp>()
    val notices = mutableListOf<UserNotice>()
    val audit = mutableListOf<AuditEntry>()
    val apiLogs = mutableListOf<ApiLogRow>()
    /** The release served at /download and announced by /api/version; null = none. */
    var release: Release? = Release.generated()

    private var entrySeq = 0L
    private var groupSeq = 0L
    private var orderSeq = 0L
    private var noticeSeq = 0L
    private var logSeq = 0L

    val feePctBp: Int get() = config.getValue("fee_pct_bp").toInt()
    val feeFixedCents: Long get() = config.getValue("fee_fixed_cents")
    val thresholdCents: Long get() = config.getValue("threshold_cents")
    val topupExpireSec: Int get() = config.getValue("topup_expire_sec").toInt()
    val feeFree: Boolean get() = feePctBp == 0 && feeFixedCents == 0L
    fun feeOf(amtCents: Long): Long = if (feeFree) 0 else Money.fee(amtCents, feePctBp, feeFixedCents)

    fun publicConfig() = PublicConfig(
        feePctBp = feePctBp, feeFixedCents = feeFixedCents, thresholdCents = thresholdCents,
        policyWaitSec = config.getValue("policy_wait_sec").toInt(), topupExpireSec = topupExpireSec,
    )

    init { seed() }

    fun admins(): List<Account> = accounts.values.filter { it.isAdmin }

    /** The admin's to-do counts: apps awaiting review, withdrawals still refunding (RD). */
    fun pendingApps(): Int = apps.values.count { it.status == "pending" }
    fun pendingWithdrawals(): Int = entries.count { it.type == "withdraw" && it.status == "RD" }

    // ── sessions ──

    /** Signs [uid] in: a new random token, lastLogin now, an audit row "login". */
    fun login(uid: String, ip: String = "127.0.0.1"): String {
        val a = accounts.getValue(uid)
        val token = randomHex(24)
        sessions[token] = uid
        a.lastLogin = nowTs()
        audit(uid, "login", "登录 ${a.name}", ip)
        return token
    }

    // ── ledger ──

    fun newGroupNo(at: LocalDateTime = LocalDateTime.now()) = "G" + at.format(NO_DAY) + (++groupSeq).toString().padStart(6, '0')
    fun newOrderNo(prefix: String, at: LocalDateTime = LocalDateTime.now()) = prefix + at.format(NO_DAY) + (++orderSeq).toString().padStart(6, '0')

    /**
     * Appends one entry for [owner] and moves its balance: in → +(amt − fee), out → −amt; type "ledger"
     * never moves it. groupNo defaults to the entry's own number.
     */
    fun post(
        owner: String, type: String, direction: String, amtCents: Long, feeCents: Long = 0,
        counterparty: String = "", note: String = "", cat: String = "",
        channel: String = when (type) { "topup", "withdraw" -> "alipay"; "ledger" -> "manual"; else -> "balance" },
        status: String = if (type == "withdraw") "RD" else "OK",
        refOrder: String = "", groupNo: String = "", auditNo: String = "", paidAt: String? = null,
        at: LocalDateTime = LocalDateTime.now(),
    ): Entry {
        val acct = accounts.getValue(owner)
        val no = "E" + at.format(NO_DAY) + (++entrySeq).toString().padStart(6, '0')
        val e = Entry(entrySeq, no, groupNo.ifEmpty { no }, owner, type, direction, amtCents, feeCents, channel, status,
            counterparty, note, cat, refOrder, auditNo, at.format(TS), paidAt)
        entries += e
        acct.balCents += e.effect
        return e
    }

    /** The owner's entries (all when null), newest first. */
    fun entriesOf(owner: String?): List<Entry> =
        entries.filter { owner == null || it.owner == owner }
            .sortedWith(compareByDescending<Entry> { it.createdAt }.thenByDescending { it.seq })

    /**
     * A payment between two accounts, both sides in one group: payer out [amt]; payee in [amt] with [fee]
     * (type pay/receive, or transfer/transfer). Notices to both. Returns the payer's entry.
     */
    fun payment(
        payer: Account, payee: Account, amt: Long, fee: Long, type: String, note: String = "",
        refOrder: String = "", payeeLabel: String = payee.name, at: LocalDateTime = LocalDateTime.now(),
    ): Entry {
        val g = newGroupNo(at)
        val inType = if (type == "pay") "receive" else type
        val out = post(payer.id, type, "out", amt, 0, payeeLabel, note, refOrder = refOrder, groupNo = g, at = at)
        post(payee.id, inType, "in", amt, fee, payer.name, note, refOrder = refOrder, groupNo = g, at = at)
        val word = if (type == "transfer") "转账" else "付款"
        notify(payer.id, "pay", "${word}成功", "向 $payeeLabel $word ${yuan(amt)}", "bills", at)
        notify(payee.id, "recv", if (type == "transfer") "收到转账" else "收款到账",
            "收到 ${payer.name} ${word} ${yuan(amt)}" + (if (fee > 0) ",手续费 ${yuan(fee)}" else ""), "bills", at)
        return out
    }

    // ── notices ──

    /** Adds a notice when the owner's pref for [kind] is on (kinds without a pref, and security, always). */
    fun notify(owner: String, kind: String, title: String, body: String, link: String = "",
               at: LocalDateTime = LocalDateTime.now()): UserNotice? {
        val a = accounts[owner] ?: return null
        if (kind != "security" && a.noticePrefs[kind] == false) return null
        val n = UserNotice(++noticeSeq, owner, title, body, at.format(TS), kind, link)
        notices += n
        return n
    }

    fun unread(owner: String): Int = notices.count { it.owner == owner && !it.read }

    // ── audit chain ──

    fun auditHash(prevHash: String, r: AuditEntry): String =
        sha256Hex("$prevHash|${r.auditNo}|${r.ts}|${r.actor}|${r.action}|${r.detail}|${r.ip}".toByteArray())

    fun audit(actor: String, action: String, detail: String, ip: String, at: LocalDateTime = LocalDateTime.now()): AuditEntry {
        val no = "AU" + (audit.size + 1).toString().padStart(6, '0')
        val r = AuditEntry(no, at.format(TS), actor, action, detail, ip, "")
        r.hash = auditHash(audit.lastOrNull()?.hash ?: "", r)
        audit += r
        return r
    }

    /** audit_no of the first row whose stored hash isn't the recomputed one; "" when the chain is intact. */
    fun chainBreak(): String {
        var prev = ""
        for (r in audit) {
            if (r.hash != auditHash(prev, r)) return r.auditNo
            prev = r.hash
        }
        return ""
    }

    // ── open-platform apps ──

    fun createApp(owner: Account, name: String, notify: String, ret: String, reason: String,
                  at: LocalDateTime = LocalDateTime.now()): MerchantApp {
        var appid: String
        do appid = "app_" + randomHex(4) while (appid in apps)
        val app = MerchantApp(appid, owner.id, name, notify, ret, reason, at.format(TS))
        apps[appid] = app
        for (a in admins()) notify(a.id, "apply", "新的应用申请", "${owner.name} 申请开通应用「$name」", "admin/apps", at)
        return app
    }

    /** An admin's review: pending → active/rejected, active → disabled, disabled → active. Null on success. */
    fun reviewApp(admin: Account, app: MerchantApp, status: String, reason: String, ip: String,
                  at: LocalDateTime = LocalDateTime.now()): String? {
        val from = app.status
        val text = when {
            from == "pending" && status == "active" -> "已通过审核"
            from == "pending" && status == "rejected" -> {
                if (reason.trim().length < 5) return "驳回理由不少于 5 字"
                "未通过审核:${reason.trim()}"
            }
            from == "active" && status == "disabled" -> "已被管理员停用"
            from == "disabled" && status == "active" -> "已恢复启用"
            else -> return "不支持的状态变更"
        }
        app.status = status
        when (status) {
            "active" -> { if (app.secret.isEmpty()) app.secret = "sk_" + randomHex(16); app.disabledBy = ""; app.rejectReason = "" }
            "rejected" -> app.rejectReason = reason.trim()
            "disabled" -> app.disabledBy = "admin"
        }
        app.reviewedBy = admin.id
        app.reviewedAt = at.format(TS)
        notify(app.owner, "system", "应用审核结果", "你的应用「${app.name}」$text", "", at)
        audit(admin.id, "app_review", "${app.appid} $from→$status" + (if (status == "rejected") " ${reason.trim()}" else ""), ip, at)
        return null
    }

    fun apiLog(app: String, ep: String, order: String, ok: Boolean, code: String, msg: String, ms: Int): ApiLogRow {
        val row = ApiLogRow(++logSeq, nowTs(), "L" + LocalDate.now().format(NO_DAY) + logSeq.toString().padStart(6, '0'),
            app, ep, order, ok, code, msg, ms)
        apiLogs += row
        return row
    }

    // ── seed ──

    private fun seedTopup(owner: String, amt: Long, at: LocalDateTime) {
        val t = Topup(newOrderNo("T", at), owner, amt, "OD", at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
            at.format(TS), amt)
        topups[t.orderNo] = t
        post(owner, "topup", "in", amt, counterparty = "支付宝", note = "余额充值", refOrder = t.orderNo,
            paidAt = t.paidAt, at = at)
    }

    private fun seed() {
        val day = LocalDate.now()
        fun ago(days: Long, h: Int, m: Int): LocalDateTime = day.minusDays(days).atTime(h, m)
        val created = ago(30, 9, 0).format(TS)
        fun add(id: String, name: String, real: String, phone: String, region: String, role: String = "user") =
            Account(id, name, real, role, phone, region, created).also { accounts[id] = it }
        val alice = add("U10001", "alice", "林小雅", "13800000001", "上海")
        val bob = add("U10002", "bob", "周大卫", "13800000002", "杭州")
        add("U10003", "carol", "陈可", "13800000003", "北京")
        val admin = add("A00001", "admin", "管理员", "13800000000", "深圳", role = "admin")
        alice.payPw = "123456"
        bob.payPw = "123456"
        admin.payPw = "123456"
        alice.alipay = AlipayBinding("alice@alipay.test", "林小雅", created)

        seedTopup("U10001", 300_000, ago(5, 10, 0))
        seedTopup("U10001", 200_000, ago(4, 15, 30))
        seedTopup("U10002", 80_000, ago(5, 11, 0))
        seedTopup("U10003", 10_000, ago(3, 9, 20))
        seedTopup("A00001", 100_000, ago(5, 9, 30))
        payment(alice, bob, 12_000, feeOf(12_000), "pay", at = ago(2, 14, 5))
        payment(alice, bob, 4_550, feeOf(4_550), "pay", at = ago(1, 19, 42))

        val shop = createApp(bob, "周记小店", "https://shop.bob.test/notify", "https://shop.bob.test/return", "门店扫码收款", ago(6, 10, 0))
        reviewApp(admin, shop, "active", "", "127.0.0.1", ago(6, 16, 0))
        createApp(bob, "周记外卖", "https://shop.bob.test/notify", "https://shop.bob.test/return", "外卖小程序收款", ago(1, 10, 0))
    }
}
