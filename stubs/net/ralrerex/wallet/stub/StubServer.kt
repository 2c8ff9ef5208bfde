// Stand-in for the wallet's server: HTTP plumbing on the JDK's HttpServer, routing, bearer-token auth
// and the JSON helpers the route files share.
package net.ralrerex.wallet.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import net.ralrerex.wallet.ActionResult
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

val StubJson = Json { encodeDefaults = true }

class Reply(
    val status: Int,
    val body: ByteArray,
    val type: String = "application/json; charset=utf-8",
    val headers: Map<String, String> = emptyMap(),
)

inline fun <reified T> json(value: T, status: Int = 200) = Reply(status, StubJson.encodeToString(value).toByteArray())
fun html(text: String, status: Int = 200) = Reply(status, text.toByteArray(), "text/html; charset=utf-8")
fun ok(result: ActionResult = ActionResult(ok = true)) = json(result)
fun fail(error: String, code: String = "") =
    json(ActionResult(ok = false, error = error, code = code, needTwofa = code.startsWith("need2fa")))

fun page(title: String, body: String) =
    "<!doctype html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body>$body</body></html>"

/** One request: query parameters, JSON body, caller's address and (for /api) the signed-in account. */
class Call(
    val path: String,
    val query: Map<String, String>,
    val body: JsonObject,
    val ip: String,
    val token: String,
) {
    var account: Account? = null
    val me: Account get() = account!!

    fun q(key: String): String = query[key] ?: ""
    fun str(key: String): String = (body[key] as? JsonPrimitive)?.contentOrNull ?: ""
    fun bool(key: String): Boolean = (body[key] as? JsonPrimitive)?.let { it.booleanOrNull ?: (it.content == "true") } ?: false
    fun longs(key: String): List<Long> = (body[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.longOrNull } ?: emptyList()
    fun strs(key: String): List<String> = (body[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()
    fun map(key: String): Map<String, String> =
        (body[key] as? JsonObject)?.mapValues { (_, v) -> (v as? JsonPrimitive)?.contentOrNull ?: v.toString() } ?: emptyMap()
}

/** Routes keyed "METHOD /path"; "GET /download/" stands for every file under /download/. */
class Router {
    val routes = HashMap<String, (Call) -> Reply>()
    fun get(path: String, handler: (Call) -> Reply) { routes["GET $path"] = handler }
    fun post(path: String, handler: (Call) -> Reply) { routes["POST $path"] = handler }
}

class StubServer(val port: Int) {
    val baseUrl = "http://127.0.0.1:$port"
    val state = StubState(baseUrl)

    private val router = Router().apply {
        walletRoutes(state)
        mineRoutes(state)
        adminRoutes(state)
        alipayStandIn(state)
        gatewayStandIn(state)
        signInStandIn(state)
        releaseStandIn(state)
    }
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start() {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val ex = Executors.newFixedThreadPool(4)
        s.executor = ex
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        executor = ex
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(state) { dispatch(ex) }
        } catch (e: Exception) {
            e.printStackTrace()
            json(ActionResult(ok = false, error = "服务器错误"), 500)
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.use { it.write(reply.body) }
        ex.close()
    }

    private fun dispatch(ex: HttpExchange): Reply {
        val path = ex.requestURI.path
        val method = ex.requestMethod.uppercase()
        val query = parseQuery(ex.requestURI.rawQuery)
        val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (method == "POST" && raw.isNotBlank())
            runCatching { StubJson.parseToJsonElement(raw) as? JsonObject }.getOrNull() ?: JsonObject(emptyMap())
        else JsonObject(emptyMap())
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim() ?: ""
        val call = Call(path, query, body, ex.remoteAddress.address.hostAddress, token)

        if (path.startsWith("/api/") && path != "/api/version") {
            val acct = state.sessions[token]?.let { state.accounts[it] }
                ?: return Reply(401, "{\"ok\":false}".toByteArray())
            if (path.startsWith("/api/admin/") && !acct.isAdmin)
                return Reply(403, "{\"ok\":false,\"error\":\"无权限\"}".toByteArray())
            call.account = acct
        }
        val key = if (method == "GET" && path.startsWith("/download/")) "GET /download/" else "$method $path"
        val handler = router.routes[key] ?: return json(ActionResult(ok = false, error = "接口不存在"), 404)
        return handler(call)
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
}
