/*
 * Maps a string key to one of two identities, each carrying Chinese and English labels.
 */
package net.ralrerex.wallet

enum class Ident(val key: String, val zh: String, val en: String) {
    CONSUMER("consumer", "消费者", "Consumer"),
    MERCHANT("merchant", "商家", "Merchant");
    companion object {
        // Unknown keys fall back to CONSUMER
        fun of(k: String) = entries.firstOrNull { it.key == k } ?: CONSUMER
    }
}
