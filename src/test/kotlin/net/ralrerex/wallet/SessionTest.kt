/*
 * Checks how MainActivity starts with and without a saved token, and how sign-in and logout change
 * the stored token and the stub's records.
 */
package net.ralrerex.wallet

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Launch, sign-in through the stand-in and the callback, the saved session, logout. */
class SessionTest : AppTest() {
    @Test fun launchShowsLoginAndSignInGoesThroughTheCallback() {
        launch()
        tap("金牛ID授权登录")
        var opened: Intent? = null
        // Robolectric records the started intent instead of running it, so its data can be
        // compared with authorizeUrl.
        scenario.onActivity { opened = shadowOf(it).nextStartedActivity }
        assertEquals(WalletApi.authorizeUrl(), opened!!.data.toString())
        callback("jnqjwallet://auth?state=x")                  // no token: nothing happens
        see("金牛ID授权登录")
        callback(net.ralrerex.wallet.launcher.Host.signInCallback(opened!!.data.toString(), "bob"))
        // Bob's balance, and the single device on his account, confirm that the callback reached
        // the stub.
        see("¥958.53")
        see("b")
        assertEquals(1, st.accounts["U10002"]!!.devices.size)   // the device was registered
    }

    @Test fun savedTokenResumesAndLogoutClearsIt() {
        AndroidTokenStore(ctx).save(st.login("U10001"))
        launch()
        see("¥4,834.50")
        tap("我的")
        tap("退出登录")
        see("金牛ID授权登录")
        assertNull(AndroidTokenStore(ctx).get())
    }

    @Test fun rejectedTokenLogsOut() {
        // A token the stub doesn't know sends the app back to sign-in and is wiped from the store.
        AndroidTokenStore(ctx).save("forged")
        launch()
        see("金牛ID授权登录")
        assertNull(AndroidTokenStore(ctx).get())
    }
}
