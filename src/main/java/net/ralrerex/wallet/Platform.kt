/*
 * Builds an Android WalletApi from the given base URL, with an AndroidTokenStore over the context
 * and a Ktor client on OkHttp.
 */
package net.ralrerex.wallet

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

/** 平台 actual：Android 用 OkHttp 引擎 + TokenStore 注入 */
fun createWalletApi(context: Context, baseUrl: String): WalletApi {
    // Each call creates its own HttpClient and token store.
    return WalletApi(
        baseUrl = baseUrl,
        tokenStore = AndroidTokenStore(context),
        httpClient = HttpClient(OkHttp),
    )
}
