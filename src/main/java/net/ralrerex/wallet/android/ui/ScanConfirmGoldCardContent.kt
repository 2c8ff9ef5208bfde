/*
 * Renders the payee block of a scan confirmation card from a resolved scan: a muted label, the
 * payee name, then a muted detail line. Callers build it with a palette and a result, then invoke
 * it like a function from inside a composable column.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.ralrerex.wallet.ResolveResult

internal class ScanConfirmGoldCardContent(
  private val palette: Palette,
  private val result: ResolveResult,
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
    Text("收款方", color = palette.mute, fontSize = 12.sp, letterSpacing = 2.sp)
    Spacer(Modifier.height(Space.s))
    // A name that is empty or only whitespace falls back to a dash, so this line never renders
    // empty.
    Text(
      result.name.ifBlank { "—" },
      fontSize = 18.sp,
      fontWeight = FontWeight.Light,
    )
    // Orders show their non-blank title and order number; other modes show the id
    Text(
      if (result.mode == "order") {
        // Blank parts are dropped before joining, so title "Tea" with a blank order number gives
        // "Tea" with no stray separator, and two blank parts give an empty line.
        listOf(result.title, result.orderNo)
          .filter { value -> value.isNotBlank() }
          .joinToString(" · ")
      } else {
        // Any mode other than exactly "order", including a blank mode, shows the id.
        result.id
      },
      color = palette.mute,
      fontSize = 12.sp,
      modifier = Modifier.padding(top = 3.dp),
    )
  }
}
