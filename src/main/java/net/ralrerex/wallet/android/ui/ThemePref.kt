/*
 * Persists the chosen ThemeMode in SharedPreferences as its key string and reads it back through
 * ThemeMode.of.
 */
package net.ralrerex.wallet.android.ui

import android.content.Context

/** 主题偏好存取。 */
internal object ThemePref {
  private const val PREFS = "jnqj_wallet_fx"
  private const val KEY = "theme_mode"

  /**
   * A missing entry reads as null, which ThemeMode.of maps to SYSTEM.
   */
  fun load(ctx: Context): ThemeMode =
    ThemeMode.of(ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null))

  /**
   * apply updates memory at once and writes to disk asynchronously.
   */
  fun save(ctx: Context, m: ThemeMode) =
    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, m.key).apply()
}
