// The start command's host (./start), not a test: Robolectric stands in for Android. It starts the stub
// server, launches MainActivity, signs in as -Daccount=<name> when one is given, then prints the text
// on screen (the semantics tree of every window) and writes a screenshot to target/screen.png.
package net.ralrerex.wallet.launcher

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import net.ralrerex.wallet.R
import net.ralrerex.wallet.WalletApi
import net.ralrerex.wallet.android.MainActivity
import net.ralrerex.wallet.stub.StubServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Start {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val stub = StubServer(Uri.parse(ctx.getString(R.string.base_url)).port).apply { start() }
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                val account = System.getProperty("account").orEmpty()
                if (account.isNotEmpty()) {
                    val callback = Host.signInCallback(WalletApi.authorizeUrl(), account)
                    scenario.onActivity { Host.deliver(it, callback) }
                }
                val ready = if (account.isEmpty()) "金牛ID授权登录" else "本月收入"
                rule.waitUntil(20_000) { rule.onAllNodesWithText(ready).fetchSemanticsNodes().isNotEmpty() }
                Thread.sleep(1500)          // the server's figures arrive on OkHttp's threads
                rule.waitForIdle()
                println(rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
                scenario.onActivity { a ->
                    val v = a.window.decorView
                    val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
                    PixelCopy.request(a.window, bmp, {}, Handler(Looper.getMainLooper()))
                    shadowOf(Looper.getMainLooper()).idle()
                    File("target").mkdirs()
                    File("target/screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("screenshot: target/screen.png")
                }
            }
        } finally {
            stub.stop()
        }
    }
}
