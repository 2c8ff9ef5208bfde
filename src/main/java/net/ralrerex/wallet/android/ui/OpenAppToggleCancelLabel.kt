/*
 * Holds a palette and draws a fixed "取消" cancel label, in the palette's mute color at 13 sp,
 * inside a row.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class OpenAppToggleCancelLabel(
    private val palette: Palette,
) {
    /**
     * Declared as a RowScope extension, so it fits Compose content slots that take a row receiver.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(text = "取消", color = palette.mute, fontSize = 13.sp)
    }
}
