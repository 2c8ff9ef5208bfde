// Stand-in for the 金牛ID sign-in service: an authorize page listing the accounts, and /auth/choose that
// signs the chosen one in and redirects back to the app (jnqjwallet://...) with a fresh token.
package net.ralrerex.wallet.stub

import java.net.URLEncoder

fun Router.signInStandIn(s: StubState) {
    get("/auth/authorize") { c ->
        val redirect = c.q("redirect_uri")
        if (!redirect.startsWith("jnqjwallet://")) return@get html(page("金牛ID", "<p>redirect_uri 不合法</p>"), 400)
        val enc = URLEncoder.encode(redirect, "UTF-8")
        val items = s.accounts.values.joinToString("") {
            "<li><a href=\"/auth/choose?uid=${it.id}&redirect_uri=$enc\">${it.name}(${it.realName})</a></li>"
        }
        html(page("金牛ID 登录", "<h1>金牛ID 登录</h1><p>选择要登录的账户:</p><ul>$items</ul>"))
    }
    get("/auth/choose") { c ->
        val redirect = c.q("redirect_uri")
        if (!redirect.startsWith("jnqjwallet://")) return@get html(page("金牛ID", "<p>redirect_uri 不合法</p>"), 400)
        val acct = s.accounts[c.q("uid")] ?: return@get html(page("金牛ID", "<p>账户不存在</p>"), 400)
        val token = s.login(acct.id, c.ip)
        Reply(302, ByteArray(0), "text/plain; charset=utf-8",
            mapOf("Location" to redirect + "?token=" + URLEncoder.encode(token, "UTF-8")))
    }
}
