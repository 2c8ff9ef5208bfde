package net.ralrerex.wallet

import android.content.Context

/**
 * TokenStore in the app's private SharedPreferences; the token survives a restart until cleared.
 */
class AndroidTokenStore(context: Context) : TokenStore {
    private val prefs = context.applicationContext.getSharedPreferences("jnqj_wallet_auth", Context.MODE_PRIVATE)

    override fun get(): String? = prefs.getString(KEY, null)
    override fun save(token: String) = prefs.edit().putString(KEY, token).apply()
    override fun clear() = prefs.edit().remove(KEY).apply()

    private companion object { const val KEY = "token" }
}
