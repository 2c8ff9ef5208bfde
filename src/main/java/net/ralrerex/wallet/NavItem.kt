package net.ralrerex.wallet

// A navigation entry; tabZh is the short Chinese tab label and defaults to zh.

data class NavItem(val key: String, val zh: String, val en: String, val tabZh: String = zh) {
    fun label(en: Boolean) = if (en) this.en else zh
    /**
     * In Chinese, tabs use tabZh; in English they reuse en.
     */
    fun tab(en: Boolean) = if (en) this.en else tabZh
}
