/*
 * Serializable pair of pending counts, apps and withdrawals, each defaulting to zero.
 */
package net.ralrerex.wallet

import kotlinx.serialization.Serializable

@Serializable
data class TodoCount(val apps: Int = 0, val withdrawals: Int = 0)
