/*
 * Holds SVG outline path strings drawn in 24×24 coordinates, and maps feature keys to them through
 * forKey. Several keys share one shape, for example "bills", "docs" and "flow" all resolve to
 * bill. Callers get only the path string back.
 */
package net.ralrerex.wallet.android.ui

/**
 * Outline icon vocabulary: SVG path data for a 24×24 view box, looked up by key.
 */
object Icons {
    const val mine = "M12 11a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7z M4.5 20c1-4 4-6 7.5-6s6.5 2 7.5 6"
    const val bill = "M6 3.5h12v17l-2.5-1.5-2 1.5-1.5-1.5-1.5 1.5-2-1.5L6 20.5z M9 8.5h6 M9 12h6"
    /**
     * Three vertical bars rise from y=20 with heights 10, 16 and 7, drawn above a full-width
     * baseline.
     */
    const val stat = "M4 20V10 M10 20V4 M16 20v-7 M22 20H2"
    const val shield = "M12 3l7 3v6c0 4.5-3 7.5-7 9-4-1.5-7-4.5-7-9V6z"
    const val scan = "M4 8V4h4 M16 4h4v4 M20 16v4h-4 M8 20H4v-4 M4 12h16"
    const val plus = "M12 4v16 M4 12h16"
    /**
     * Draws a downward arrow onto a baseline rather than a bare bar; forKey maps "withdraw" here.
     */
    const val minus = "M12 4v12 M7 11l5 5 5-5 M5 20h14"
    const val home = "M4 11.5 12 4l8 7.5 M6 10v9h12v-9"
    const val api = "M8 7 4 12l4 5 M16 7l4 5-4 5 M13 5l-2.5 14"
    const val qr = "M5 5h5v5H5z M14 5h5v5h-5z M5 14h5v5H5z M14 14h2.5v2.5H14z M19 14v5h-5"
    const val tf = "M4 8h13l-3.5-3.5 M20 16H7l3.5 3.5"

    /** key → path；未知键安全回退房子（silent default，不抛错）。 */
    fun forKey(k: String): String = when (k) {
        "mine", "acct" -> mine
        "bills", "docs", "flow" -> bill
        "over", "audit" -> shield
        "shop", "recon" -> stat
        "scan", "sandbox" -> scan
        "topup" -> plus
        "withdraw" -> minus
        "home" -> home
        "apps" -> api
        "receive" -> qr
        "transfer", "settle" -> tf
        else -> home
    }
}
