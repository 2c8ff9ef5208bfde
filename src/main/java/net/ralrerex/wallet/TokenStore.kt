/*
 * Contract to read, save and clear a single token string; reads may return null.
 */
package net.ralrerex.wallet

interface TokenStore {
    fun get(): String?
    fun save(token: String)
    fun clear()
}
