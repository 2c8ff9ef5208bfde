/*
 * Spacing sizes in dp; from m up, each is the sum of the previous two.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.ui.unit.dp

/** 间距 token。 */
internal object Space {
  val xs = 5.dp
  val s = 8.dp
  val m = 13.dp
  val l = 21.dp
  val xl = 34.dp
  val xxl = 55.dp
}
