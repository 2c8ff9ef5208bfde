// Stand-in for the wallet's server: the /api "mine" endpoints (profile, pay password, 2FA, Alipay binding),
// notices and notice prefs, and the caller's own open-platform apps.
package net.ralrerex.wallet.stub

import net.ralrerex.wallet.ActionResult
import net.ralrerex.wallet.AlipayBinding
import net.ralrerex.wallet.NoticePrefs
import net.ralrerex.wallet.Notices
import net.ralrerex.wallet.OpenApp
import net.ralrerex.wallet.OpenApps

/** Masks a mail address: "alice@jnqj.test" → "a***e@jnqj.test". */
fun maskMail(mail: String): String {
    val user = mail.substringBefore("@")
    val masked = if (user.length <= 2) user.take(1) + "***" else user.first() + "***" + user.last()
    return masked + "@" + mail.substringAfter("@")
}

private fun urlOk(u: String) = u.startsWith("http://") || u.startsWith("https://")

/** Checks of apps/create and apps/update; null when the fields are fine. */
private fun appFieldsError(name: String, notify: String, ret: String): String? = when {
    name.isEmpty() -> "请填写应用名称"
    !urlOk(notify) -> "通知地址须以 http:// 或 https:// 开头"
    !urlOk(ret) -> "返回地址须以 http:// 或 https:// 开头"
    else -> null
}

fun Router.mineRoutes(s: StubState) {
    fun security(c: Call, action: String, title: String, body: String, detail: String) {
        s.notify(c.me.id, "security", title, body, "mine")
        s.audit(c.me.id, action, detail, c.ip)
    }

    post("/api/profile") { c ->
        val phone = c.str("phone").trim()
        val region = c.str("region").trim()
        if (!phone.matches(Regex("1\\d{10}"))) return@post fail("手机号格式不正确")
        if (region.isEmpty()) return@post fail("请填写所在地区")
        c.me.phone = phone
        c.me.region = region
        ok()
    }
    post("/api/paypw") { c ->
        val a = c.me
        val newPw = c.str("newPw")
        if (!newPw.matches(Regex("\\d{6}"))) return@post fail("支付密码须为 6 位数字")
        val had = a.payPw != null
        if (had && c.str("oldPw") != a.payPw) return@post fail("原支付密码不正确")
        a.payPw = newPw
        if (had) security(c, "paypw_change", "支付密码已修改", "你的支付密码已修改", "修改支付密码")
        else security(c, "paypw_set", "支付密码已设置", "你已设置支付密码", "设置支付密码")
        ok()
    }
    post("/api/paypw/forgot") { c ->
        val sentTo = maskMail(c.me.name + "@jnqj.test")
        s.audit(c.me.id, "paypw_forgot", "重置链接发送至 $sentTo", c.ip)
        ok(ActionResult(ok = true, sentTo = sentTo))
    }
    post("/api/twofa/setup") { c ->
        val secret = Totp.newSecret()
        c.me.pendingTfaSecret = secret
        val uri = "otpauth://totp/JNQJ:${c.me.name}?secret=$secret&issuer=JNQJ"
        s.audit(c.me.id, "2fa_setup", "生成两步认证密钥", c.ip)
        ok(ActionResult(ok = true, secret = secret, uri = uri, qr = Qr.rows(uri)))
    }
    post("/api/twofa/enable") { c ->
        val a = c.me
        val pending = a.pendingTfaSecret ?: return@post fail("请先获取密钥")
        if (!Totp.verify(pending, c.str("code"))) return@post fail("动态码不正确")
        a.tfaSecret = pending
        a.pendingTfaSecret = null
        a.tfaOn = true
        a.tfaApp = c.str("app").trim()
        security(c, "2fa_on", "两步认证已开启", "你已开启两步认证", "开启两步认证 ${a.tfaApp}".trim())
        ok()
    }
    post("/api/twofa/disable") { c ->
        val a = c.me
        if (!a.tfaOn) return@post fail("尚未开启两步认证")
        if (a.payPw == null || a.payPw != c.str("payPw")) return@post fail("支付密码不正确")
        if (!Totp.verify(a.tfaSecret, c.str("totp"))) return@post fail("动态码不正确")
        a.tfaOn = false
        a.tfaSecret = null
        a.tfaApp = ""
        security(c, "2fa_off", "两步认证已关闭", "你已关闭两步认证", "关闭两步认证")
        ok()
    }
    post("/api/alipay/bind") { c ->
        val a = c.me
        s.checkPayAuth(a, null, c.str("payPw"), "")?.let { return@post it }
        val account = c.str("account").trim()
        if (account.isEmpty()) return@post fail("请填写支付宝账号")
        if (c.str("realName").trim() != a.realName) return@post fail("实名与账户不一致")
        a.alipay = AlipayBinding(account, a.realName, nowTs())
        security(c, "alipay_bind", "支付宝已绑定", "你已绑定支付宝 $account", "绑定支付宝 $account")
        ok()
    }
    post("/api/alipay/unbind") { c ->
        val a = c.me
        val bound = a.alipay ?: return@post fail("尚未绑定支付宝")
        if (a.payPw == null || a.payPw != c.str("payPw")) return@post fail("支付密码不正确")
        if (a.tfaOn) {
            if (c.str("totp").isBlank()) return@post fail("请输入动态码", "need2fa_code")
            if (!Totp.verify(a.tfaSecret, c.str("totp"))) return@post fail("动态码不正确")
        }
        a.alipay = null
        security(c, "alipay_unbind", "支付宝已解绑", "你已解绑支付宝 ${bound.account}", "解绑支付宝 ${bound.account}")
        ok()
    }

    // ── notices ──
    get("/api/notices") { c ->
        val rows = s.notices.filter { it.owner == c.me.id }.sortedByDescending { it.id }.map { it.row() }
        json(Notices(true, s.unread(c.me.id), rows, ""))
    }
    post("/api/notices/read") { c ->
        val id = c.str("id").toLongOrNull()
        val n = s.notices.find { it.id == id && it.owner == c.me.id } ?: return@post fail("通知不存在")
        n.read = true
        ok(ActionResult(ok = true, unread = s.unread(c.me.id)))
    }
    post("/api/notices/readAll") { c ->
        s.notices.filter { it.owner == c.me.id }.forEach { it.read = true }
        ok(ActionResult(ok = true, unread = 0))
    }
    post("/api/notices/delete") { c ->
        val ids = c.longs("ids").toSet()
        s.notices.removeAll { it.owner == c.me.id && it.id in ids }
        ok(ActionResult(ok = true, unread = s.unread(c.me.id)))
    }
    get("/api/notice-prefs") { c -> json(NoticePrefs(true, c.me.noticePrefs + ("security" to true))) }
    post("/api/notice-prefs") { c ->
        val key = c.str("key")
        val on = c.bool("on")
        if (key !in c.me.noticePrefs) return@post fail("未知的通知类别")
        if (key == "security" && !on) return@post fail("安全提醒为强制项,不可关闭")
        c.me.noticePrefs[key] = on
        ok()
    }

    // ── open platform: the caller's own apps ──
    get("/api/apps") { c ->
        val rows = s.apps.values.filter { it.owner == c.me.id }.reversed().map {
            OpenApp(it.disabledBy, it.appid, if (it.issued) it.secret else "", it.name, it.notify, it.ret, it.reason,
                it.rejectReason, it.status, it.calls, it.created, it.reviewedAt)
        }
        json(OpenApps(true, rows))
    }
    post("/api/apps/create") { c ->
        val name = c.str("name").trim(); val notify = c.str("notify").trim(); val ret = c.str("ret").trim()
        appFieldsError(name, notify, ret)?.let { return@post fail(it) }
        s.createApp(c.me, name, notify, ret, c.str("reason").trim())
        ok()
    }
    post("/api/apps/update") { c ->
        val app = s.apps[c.str("appid")]?.takeIf { it.owner == c.me.id } ?: return@post fail("应用不存在")
        val name = c.str("name").trim(); val notify = c.str("notify").trim(); val ret = c.str("ret").trim()
        appFieldsError(name, notify, ret)?.let { return@post fail(it) }
        app.name = name; app.notify = notify; app.ret = ret
        ok()
    }
    post("/api/apps/status") { c ->
        val app = s.apps[c.str("appid")]?.takeIf { it.owner == c.me.id } ?: return@post fail("应用不存在")
        val enable = c.bool("enable")
        when (app.status) {
            "active" -> if (!enable) { app.status = "disabled"; app.disabledBy = c.me.id }
            "disabled" -> if (enable) {
                if (app.disabledBy != c.me.id) return@post fail("已被管理员停用,请联系管理员")
                app.status = "active"; app.disabledBy = ""
            }
            else -> return@post fail("应用尚未通过审核")
        }
        ok()
    }
    post("/api/apps/reset") { c ->
        val app = s.apps[c.str("appid")]?.takeIf { it.owner == c.me.id } ?: return@post fail("应用不存在")
        s.checkPayAuth(c.me, null, c.str("payPw"), "")?.let { return@post it }
        if (!app.issued) return@post fail("应用尚未通过审核,没有密钥")
        app.secret = "sk_" + randomHex(16)
        ok(ActionResult(ok = true, secret = app.secret))
    }
    post("/api/apps/delete") { c ->
        val ids = c.strs("appids")
        if (ids.isEmpty()) return@post fail("请选择要删除的应用")
        val all = ids.map { s.apps[it] }
        if (all.any { it == null || it.owner != c.me.id || (it.status != "rejected" && it.status != "disabled") })
            return@post fail("仅可删除已驳回或已停用的应用")
        ids.forEach { s.apps.remove(it) }
        ok()
    }
}
