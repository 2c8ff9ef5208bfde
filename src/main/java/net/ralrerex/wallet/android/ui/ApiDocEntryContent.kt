/*
 * Renders one API documentation entry inside a Column. The name is shown first, then the URL in
 * gold, then a small gap and the parameter text. All values are displayed exactly as passed in.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

internal class ApiDocEntryContent(
    private val name: String,
    private val palette: Palette,
    private val url: String,
    private val params: String,
) {
    @Composable
    fun ColumnScope.Content() {
        Text(name, fontSize = 15.sp)
        Text(url, color = palette.gold, fontSize = 12.sp)
        Spacer(Modifier.height(Space.s))
        // The 21sp line height spaces out parameter text that spans several lines.
        Text(
            params, color = palette.gray,
            fontSize = 12.5.sp, lineHeight = 21.sp,
        )
    }
}
