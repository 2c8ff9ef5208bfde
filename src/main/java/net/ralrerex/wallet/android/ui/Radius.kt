/*
 * Shared corner radius steps, from chip 17 dp up to dialog 26 dp.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.ui.unit.dp

/**
 * 圆角阶梯。
 */
object Radius {
    val chip = 17.dp; val card = 21.dp
    val pill = 24.dp; val dialog = 26.dp
}
