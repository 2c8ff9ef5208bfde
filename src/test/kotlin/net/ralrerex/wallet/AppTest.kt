package net.ralrerex.wallet

import android.content.Context
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import net.ralrerex.wallet.android.MainActivity
import net.ralrerex.wallet.android.WalletViewModel
import net.ralrerex.wallet.launcher.Host
import net.ralrerex.wallet.stub.StubServer
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

/** MainActivity against the stub server on the port of the app's base_url, signed in as the app does it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val ctx: Context = ApplicationProvider.getApplicationContext()
    val stub = StubServer(Uri.parse(ctx.getString(R.string.base_url)).port).apply { state.release = null; start() }
    val st get() = stub.state

    @get:Rule val rule = createEmptyComposeRule()
    lateinit var scenario: ActivityScenario<MainActivity>

    @After fun stop() {
        if (::scenario.isInitialized) scenario.close()
        stub.stop()
    }

    /** Starts the app; with [account], signs in through the sign-in page and the callback intent. */
    fun launch(account: String? = null) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        if (account != null) {
            see("金牛ID授权登录")
            callback(Host.signInCallback(WalletApi.authorizeUrl(), account))
            see("消费者")
        }
    }

    fun callback(uri: String) = scenario.onActivity { Host.deliver(it, uri) }

    fun bal(name: String) = st.accounts.values.first { it.name == name }.balCents

    fun until(c: () -> Boolean) = rule.waitUntil(10_000, c)

    /** Runs [f] on the activity's view model. */
    fun vm(f: (WalletViewModel) -> Unit) =
        scenario.onActivity { f(ViewModelProvider(it, WalletViewModel.factory(it))[WalletViewModel::class.java]) }

    /** A POST to the stub from outside the app (a merchant's server, another client): status and body. */
    fun http(path: String, body: String, token: String = ""): Pair<Int, String> {
        val c = URL(stub.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer $token")
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.responseCode to (c.errorStream ?: c.inputStream).readBytes().decodeToString()
    }

    fun see(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun gone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    fun tap(text: String, index: Int = 0) {
        see(text)
        rule.onAllNodesWithText(text)[index].apply { runCatching { performScrollTo() } }.performClick()
    }

    /** Types into the field that follows the label [label] (LineField / AmountField) as its sibling. */
    fun type(label: String, value: String) {
        var id = -1
        rule.waitUntil(10_000) {
            id = rule.onAllNodesWithText(label).fetchSemanticsNodes().firstNotNullOfOrNull { n ->
                val sib = n.parent?.children.orEmpty()
                sib.getOrNull(sib.indexOfFirst { it.id == n.id } + 1)?.takeIf { SemanticsActions.SetText in it.config }?.id
            } ?: -1
            id >= 0
        }
        rule.onNode(SemanticsMatcher("field $label") { it.id == id }).performTextReplacement(value)
    }

    /** The pay dialog: pay password, then a TOTP code when one is asked for. */
    fun payWith(pw: String = "123456", totp: String? = null) {
        type("支付密码", pw)
        tap("确认支付")
        if (totp != null) { type("动态码(两步认证)", totp); tap("验证并支付") }
    }
}
