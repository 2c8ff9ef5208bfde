/*
 * Renders the update dialog's postpone label in the palette's muted colour, with fixed text.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.UpdateDialogLaterLabel(palette: Palette) {
    Text("稍后", color = palette.mute)
}
