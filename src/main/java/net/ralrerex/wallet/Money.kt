package net.ralrerex.wallet

// Integer-cent money parsing/formatting.

object Money {
    // 10,000,000 yuan = 1,000,000,000 cents.
    const val MAX_CENTS = 1_000_000_000L

    /** "12.5" → 1250; null if empty, malformed, not positive or above [MAX_CENTS]. */
    fun parse(s: String): Long? {
        val t = s.trim()
        if (t.isEmpty() || t == ".") return null
        if (!Regex("""^\d{0,8}(\.\d{1,2})?$""").matches(t)) return null
        val parts = t.split(".")
        val yuan = (parts[0].ifEmpty { "0" }).toLong()
        // The fraction is padded on the right, so "12.5" gives 50 fen, not 5.
        val fen = (parts.getOrNull(1).orEmpty()).padEnd(2, '0').toLong()
        val cents = yuan * 100 + fen
        // Eight integer digits can reach 9,999,999,999 cents, above the cap. Zero amounts such as
        // "0.00" are also rejected here.
        if (cents <= 0L || cents > MAX_CENTS) return null
        return cents
    }

    /** 1250 → "12.50"; the integer part is grouped in thousands with commas. */
    fun fmt(cents: Long): String {
        val sign = if (cents < 0) "-" else ""
        val a = kotlin.math.abs(cents)
        val grouped = (a / 100).toString().reversed().chunked(3).joinToString(",").reversed()
        return sign + grouped + "." + (a % 100).toString().padStart(2, '0')
    }

    /**
     * Same layout as fmt but without grouping: -123456 gives "-1234.56".
     */
    fun yuan(cents: Long): String {
        val sign = if (cents < 0) "-" else ""
        val a = kotlin.math.abs(cents)
        return sign + (a / 100) + "." + (a % 100).toString().padStart(2, '0')
    }

    /** Percentage fee in basis points (rounded half up) plus the fixed fee; never below the fixed fee. */
    fun fee(amtCents: Long, pctBp: Int, fixedCents: Long): Long =
        maxOf((amtCents * pctBp + 5000) / 10000 + fixedCents, fixedCents)
}
