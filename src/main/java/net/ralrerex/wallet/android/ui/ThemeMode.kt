/*
 * Light or dark theme choice, each with a stored key and a display label.
 */
package net.ralrerex.wallet.android.ui

/** 明暗主题模式。 */
internal enum class ThemeMode(val key: String, val zh: String) {
  SYSTEM("system", "跟随系统"),
  LIGHT("light", "浅色"),
  DARK("dark", "深色");

  companion object {
    /**
     * Null or unknown keys fall back to SYSTEM.
     */
    fun of(k: String?): ThemeMode = entries.firstOrNull { it.key == k } ?: SYSTEM
  }
}
