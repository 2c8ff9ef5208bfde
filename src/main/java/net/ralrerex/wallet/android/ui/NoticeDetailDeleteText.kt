/*
 * Draws a small muted label inside a row, colored from the palette given at construction.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class NoticeDetailDeleteText(private val palette: Palette) {
    @Composable
    fun RowScope.DeleteText() {
        Text(
            text = "删除",
            color = palette.mute,
            fontSize = 13.sp,
        )
    }
}
