/*
 * Draws the muted "取消" label used as the cancel content of the delete dialog's button row.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Its Content extends RowScope, so it must be invoked inside a Row.
 */
internal class DeleteDialogCancelText(private val palette: Palette) {
    @Composable
    fun RowScope.Content() {
        Text("取消", color = palette.mute, fontSize = 13.sp)
    }
}
