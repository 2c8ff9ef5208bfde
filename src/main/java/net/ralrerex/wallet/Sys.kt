/*
 * Three systems, each with a lookup key plus Chinese and English display labels.
 */
package net.ralrerex.wallet

enum class Sys(val key: String, val zh: String, val en: String) {
    WALLET("wallet", "金牛钱包", "Wallet"),
    PAY("pay", "金牛支付", "Taurus Pay"),
    ADMIN("admin", "服务端", "Server");

    companion object {
        /**
         * Returns the entry whose key matches exactly; any unknown key falls back to WALLET.
         */
        fun of(k: String): Sys = entries.firstOrNull { it.key == k } ?: WALLET
    }
}
