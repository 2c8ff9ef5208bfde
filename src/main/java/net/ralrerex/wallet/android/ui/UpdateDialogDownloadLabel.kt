/*
 * Renders the update dialog's download button label in gold, switching its text while a download
 * is in progress.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.UpdateDialogDownloadLabel(downloading: Boolean, palette: Palette) {
    Text(if (downloading) "下载中…" else "立即更新", color = palette.gold)
}
