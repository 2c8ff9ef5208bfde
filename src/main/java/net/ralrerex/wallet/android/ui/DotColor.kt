/*
 * Maps status strings to one of four dot colors.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.ui.graphics.Color

object DotColor {
    val ok = Color(0xFF8FA98A)
    val wait = Color(0xFFD9BE7E)
    val bad = Color(0xFFC08A82)
    val off = Color(0xFFCFCABF)
    /**
     * Matching is exact and case-sensitive, and any unlisted status gets off.
     */
    fun of(status: String): Color = when (status) {
        "active", "OK", "CD", "OD" -> ok
        "pending", "WP", "RD" -> wait
        "rejected", "UD" -> bad
        else -> off
    }
}
