package net.ralrerex.wallet

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * 钱包服务端的 HTTP 客户端：每个请求带上 [tokenStore] 里的 Bearer 令牌；
 * 读取走 GET(查询参数)，动作走 POST(JSON)。服务端回 401 时抛 [Unauthorized]。
 */
class WalletApi(
    baseUrl: String,
    private val tokenStore: TokenStore,
    httpClient: HttpClient,
) {
    /** 令牌缺失、过期或被服务端拒绝。 */
    class Unauthorized : Exception("登录已失效,请重新登录")

    private val http = httpClient.config {
        install(ContentNegotiation) { json(JSON) }
        expectSuccess = false
    }

    private val base = baseUrl.trimEnd('/')

    init { lastBaseUrl = base }

    fun isLoggedIn(): Boolean = !tokenStore.get().isNullOrEmpty()
    fun saveToken(token: String) = tokenStore.save(token)
    fun clearToken() = tokenStore.clear()

    private fun HttpRequestBuilder.auth() {
        tokenStore.get()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
    }

    private fun checked(r: HttpResponse): HttpResponse {
        if (r.status == HttpStatusCode.Unauthorized) throw Unauthorized()
        return r
    }

    private suspend inline fun <reified T> get(path: String, vararg query: Pair<String, Any?>): T =
        checked(http.get("$base/api/$path") {
            auth()
            query.forEach { (k, v) -> if (v != null) parameter(k, v) }
        }).body()

    private suspend inline fun <reified T> post(path: String, vararg fields: Pair<String, Any?>): T =
        checked(http.post("$base/api/$path") {
            auth()
            contentType(ContentType.Application.Json)
            setBody(JsonObject(fields.associate { (k, v) -> k to element(v) }))
        }).body()

    private fun element(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is JsonElement -> v
        is Boolean -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Map<*, *> -> JsonObject(v.entries.associate { (k, x) -> k.toString() to element(x) })
        is List<*> -> JsonArray(v.map(::element))
        else -> JsonPrimitive(v.toString())
    }

    // ── 会话 ──
    suspend fun me(): MeResponse = get("me")
    suspend fun logout(): ActionResult = post("logout")
    suspend fun registerDevice(platform: String, model: String, version: String): ActionResult =
        post("device", "platform" to platform, "model" to model, "version" to version)
    suspend fun version(): VersionInfo = get("version")

    // ── 钱包 ──
    suspend fun overview(): Overview = get("overview")
    suspend fun bills(type: String, range: String, q: String): Bills =
        get("bills", "type" to type, "range" to range, "q" to q)
    suspend fun txDetail(entryNo: String): TxDetail = get("tx", "entryNo" to entryNo)
    suspend fun ledgerAdd(amount: String, cat: String, note: String): ActionResult =
        post("ledger", "amount" to amount, "cat" to cat, "note" to note)
    suspend fun receiveCode(amount: String?): ReceiveCode = get("receive", "amount" to amount)
    suspend fun resolve(code: String): ResolveResult = get("resolve", "code" to code)
    suspend fun pay(to: String, amount: String, payPw: String, totp: String): ActionResult =
        post("pay", "to" to to, "amount" to amount, "payPw" to payPw, "totp" to totp)
    suspend fun cashierPay(orderNo: String, payPw: String, totp: String): ActionResult =
        post("cashier/pay", "orderNo" to orderNo, "payPw" to payPw, "totp" to totp)
    suspend fun transfer(to: String, amount: String, payPw: String, totp: String, note: String): ActionResult =
        post("transfer", "to" to to, "amount" to amount, "payPw" to payPw, "totp" to totp, "note" to note)
    suspend fun topupCreate(amount: String): TopupCreated = post("topup/create", "amount" to amount)
    suspend fun topupStatus(orderNo: String): TopupStatus = get("topup/status", "orderNo" to orderNo)
    suspend fun topupCancel(orderNo: String): ActionResult = post("topup/cancel", "orderNo" to orderNo)
    suspend fun withdrawSources(): WithdrawSources = get("withdraw/sources")
    suspend fun withdraw(amount: String, srcOrder: String, payPw: String, totp: String): ActionResult =
        post("withdraw", "amount" to amount, "srcOrder" to srcOrder, "payPw" to payPw, "totp" to totp)
    suspend fun recon(): Recon = get("recon")

    // ── 我的 ──
    suspend fun updateProfile(phone: String, region: String): ActionResult =
        post("profile", "phone" to phone, "region" to region)
    suspend fun setPayPassword(newPw: String, oldPw: String): ActionResult =
        post("paypw", "newPw" to newPw, "oldPw" to oldPw)
    suspend fun payPwForgot(): ActionResult = post("paypw/forgot")
    suspend fun twofaSetup(): ActionResult = post("twofa/setup")
    suspend fun twofaEnable(code: String, app: String): ActionResult = post("twofa/enable", "code" to code, "app" to app)
    suspend fun twofaDisable(payPw: String, totp: String): ActionResult =
        post("twofa/disable", "payPw" to payPw, "totp" to totp)
    suspend fun alipayBind(account: String, realName: String, payPw: String): ActionResult =
        post("alipay/bind", "account" to account, "realName" to realName, "payPw" to payPw)
    suspend fun alipayUnbind(payPw: String, totp: String): ActionResult =
        post("alipay/unbind", "payPw" to payPw, "totp" to totp)

    // ── 通知 ──
    suspend fun notices(): Notices = get("notices")
    suspend fun markNoticeRead(id: Long): ActionResult = post("notices/read", "id" to id)
    suspend fun markNoticesRead(): ActionResult = post("notices/readAll")
    suspend fun deleteNotices(ids: List<Long>): ActionResult = post("notices/delete", "ids" to ids)
    suspend fun noticePrefs(): NoticePrefs = get("notice-prefs")
    suspend fun setNoticePref(k: String, v: Boolean): ActionResult = post("notice-prefs", "key" to k, "on" to v)

    // ── 开放平台 ──
    suspend fun openApps(): OpenApps = get("apps")
    suspend fun openAppCreate(name: String, notify: String, ret: String, reason: String): ActionResult =
        post("apps/create", "name" to name, "notify" to notify, "ret" to ret, "reason" to reason)
    suspend fun openAppUpdate(appid: String, name: String, notify: String, ret: String): ActionResult =
        post("apps/update", "appid" to appid, "name" to name, "notify" to notify, "ret" to ret)
    suspend fun openAppStatus(appid: String, enable: Boolean): ActionResult =
        post("apps/status", "appid" to appid, "enable" to enable)
    suspend fun openAppReset(appid: String, payPw: String): ActionResult =
        post("apps/reset", "appid" to appid, "payPw" to payPw)
    suspend fun openAppDelete(appids: List<String>): ActionResult = post("apps/delete", "appids" to appids)

    // ── 管理端 ──
    suspend fun adminOverview(): AdminOverview = get("admin/overview")
    suspend fun adminAccounts(q: String): AdminAccounts = get("admin/accounts", "q" to q)
    suspend fun adminFreeze(id: String, frozen: Boolean): ActionResult =
        post("admin/freeze", "id" to id, "frozen" to frozen)
    suspend fun adminFlow(q: String): AdminFlow = get("admin/flow", "q" to q)
    suspend fun adminApps(status: String): AdminApps = get("admin/apps", "status" to status)
    suspend fun adminReviewApp(appid: String, status: String, reason: String): ActionResult =
        post("admin/apps/review", "appid" to appid, "status" to status, "reason" to reason)
    suspend fun adminAudit(q: String): AuditLog = get("admin/audit", "q" to q)
    suspend fun adminWithdrawals(): AdminWithdrawals = get("admin/withdrawals")
    suspend fun adminWithdrawSettle(entryNo: String, ok: Boolean, note: String): ActionResult =
        post("admin/withdrawals/settle", "entryNo" to entryNo, "ok" to ok, "note" to note)
    suspend fun adminApiLogs(q: String): ApiLogs = get("admin/apilogs", "q" to q)
    suspend fun adminConfigGet(): AdminConfig = get("admin/config")
    suspend fun adminConfigSave(values: Map<String, String>): ActionResult = post("admin/config", "values" to values)

    companion object {
        /** 登录回跳地址：授权页选定账号后带 token 跳回本应用。 */
        const val CALLBACK = "jnqjwallet://auth"

        internal val JSON = Json { ignoreUnknownKeys = true; explicitNulls = false }

        /** 最近一个客户端所连的服务端(授权页与接口同源)。 */
        @Volatile private var lastBaseUrl = ""

        /** 金牛ID授权页(在浏览器 / Custom Tab 中打开)。 */
        fun authorizeUrl(): String =
            "$lastBaseUrl/auth/authorize?redirect_uri=" + URLEncoder.encode(CALLBACK, "UTF-8")

        /** 回跳 URI 中的 token；不是本应用的回跳或不带 token 时为 null。 */
        fun tokenFromCallback(url: String): String? {
            if (!url.startsWith(CALLBACK)) return null
            val query = runCatching { URI(url).rawQuery }.getOrNull() ?: return null
            return query.split("&").map { it.substringBefore("=") to it.substringAfter("=", "") }
                .firstOrNull { it.first == "token" }?.second
                ?.let { URLDecoder.decode(it, "UTF-8") }?.takeIf { it.isNotEmpty() }
        }
    }
}
