// The Android host's part of sign-in, played on this machine: what the browser (Custom Tab) and the
// system do between "金牛ID授权登录" and MainActivity's callback. Used by the start command and the tests.
package net.ralrerex.wallet.launcher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.test.platform.app.InstrumentationRegistry
import java.net.HttpURLConnection
import java.net.URL

object Host {
    /**
     * Opens [authorizeUrl] as a browser would, follows the link of [account] on the sign-in page and
     * returns where it redirects: the app's callback URI with the token.
     */
    fun signInCallback(authorizeUrl: String, account: String): String {
        val page = URL(authorizeUrl).readText()
        val href = Regex("""<a href="([^"]+)">([^<(]+)\(""").findAll(page)
            .firstOrNull { it.groupValues[2] == account }?.groupValues?.get(1)
            ?: error("no account $account on the sign-in page")
        val conn = URL(URL(authorizeUrl), href.replace("&amp;", "&")).openConnection() as HttpURLConnection
        conn.instanceFollowRedirects = false
        return conn.getHeaderField("Location") ?: error("sign-in gave no redirect (${conn.responseCode})")
    }

    /** Hands [uri] to the running (singleTask) activity, as the system does when a link opens the app. */
    fun deliver(activity: Activity, uri: String) = InstrumentationRegistry.getInstrumentation()
        .callActivityOnNewIntent(activity, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
}
