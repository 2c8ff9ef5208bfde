/*
 * Renders the muted cancel caption for the manual settlement action as a single 13sp Text.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class SettleCancelLabel(
    private val palette: Palette,
) {
    @Composable
    fun Content() {
        Text("取消", color = palette.mute, fontSize = 13.sp)
    }

}
