/*
 * Hosts the whole wallet UI in one Compose activity and connects browser sign-in to the view
 * model. The view model is created through its factory and passed to WalletApp twice: its state
 * flow drives what is drawn, and the object itself handles the actions. Login opens the authorize
 * URL in a Custom Tab. The redirect returns as an intent, either at launch or through onNewIntent,
 * and a token parsed from it is handed to onAuthorized. The theme mode lives in composition state,
 * is persisted through ThemePref, and sets both the Compose theme and the system bar styles.
 */
package net.ralrerex.wallet.android

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import net.ralrerex.wallet.WalletApi
import net.ralrerex.wallet.android.ui.LocalSetThemeMode
import net.ralrerex.wallet.android.ui.LocalThemeMode
import net.ralrerex.wallet.android.ui.ThemeMode
import net.ralrerex.wallet.android.ui.ThemePref
import net.ralrerex.wallet.android.ui.WalletApp
import net.ralrerex.wallet.android.ui.WalletTheme

/** 单 Activity 承载全部界面，登录回跳经 [handleAuthCallback] 处理。 */
class MainActivity : ComponentActivity() {

    /**
     * The factory gets applicationContext rather than the activity, so the view model, which
     * survives activity recreation, is not tied to one activity instance.
     */
    private val vm: WalletViewModel by viewModels { WalletViewModel.factory(applicationContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 启动前按系统深浅色初始化状态栏/导航栏样式
        val initialDark = (resources.configuration.uiMode and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES
        // Both bars stay transparent in either style, so the only thing the choice changes is
        // whether the bar icons are drawn light or dark.
        enableEdgeToEdge(
            statusBarStyle = if (initialDark) SystemBarStyle.dark(Color.TRANSPARENT)
                else SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = if (initialDark) SystemBarStyle.dark(Color.TRANSPARENT)
                else SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        super.onCreate(savedInstanceState)
        // Handles a cold start that was launched by the login callback; a recreated activity
        // keeps that intent, but its token was already applied.
        if (savedInstanceState == null) handleAuthCallback(intent)

        setContent {
            // 外观模式（跟随系统/浅色/深色）：初值由 ThemePref 读取
            val ctx = this@MainActivity
            // remember keeps the mode only across recompositions. After the activity is recreated,
            // ThemePref.load runs again, so the saved preference is what carries the choice
            // forward.
            var themeMode by remember { mutableStateOf(ThemePref.load(ctx)) }
            val systemDark = isSystemInDarkTheme()
            // Only SYSTEM consults systemDark. For example, DARK gives true even when the system
            // is light, and SYSTEM on a dark device also gives true.
            val dark = when (themeMode) {
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
                ThemeMode.SYSTEM -> systemDark
            }
            // 深浅色切换时重设状态栏/导航栏样式
            SideEffect {
                // SideEffect runs after each successful recomposition of this scope, so the bar
                // styles are reapplied whenever the mode or the system setting flips dark.
                enableEdgeToEdge(
                    statusBarStyle = if (dark) SystemBarStyle.dark(Color.TRANSPARENT)
                        else SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
                    navigationBarStyle = if (dark) SystemBarStyle.dark(Color.TRANSPARENT)
                        else SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
                )
            }
            // 外观模式下发给「我的 → 外观」：选择即时生效并由 ThemePref 保存
            CompositionLocalProvider(
                LocalThemeMode provides themeMode,
                LocalSetThemeMode provides { m -> themeMode = m; ThemePref.save(ctx, m) },
            ) {
                WalletTheme(themeMode) {
                    // Each new value emitted by the view model's state recomposes WalletApp with
                    // that state.
                    val state by vm.state.collectAsState()
                    WalletApp(
                        state = state,
                        actions = vm,
                        onLogin = ::startAuth,
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This handles a redirect that arrives while the activity already exists. There is no
        // setIntent call, so getIntent keeps returning the original launch intent.
        handleAuthCallback(intent)
    }

    // 从后台回前台：重新拉数据
    override fun onResume() {
        super.onResume()
        // onResume also runs right after the first onCreate and whenever the Custom Tab closes, so
        // each of those triggers a refresh.
        vm.refresh()
    }

    private fun startAuth() {
        // The title bar shows the page title. The only result comes back later as a callback
        // intent, not as a return value.
        CustomTabsIntent.Builder().setShowTitle(true).build()
            .launchUrl(this, Uri.parse(WalletApi.authorizeUrl()))
    }

    private fun handleAuthCallback(intent: Intent?) {
        // A null intent, a missing data URI, or a null result from tokenFromCallback all return
        // early, so ordinary launches never reach onAuthorized.
        val token = intent?.data?.toString()?.let(WalletApi::tokenFromCallback) ?: return
        vm.onAuthorized(token)
    }
}
