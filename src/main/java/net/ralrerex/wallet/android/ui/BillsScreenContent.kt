/*
 * Renders a manual ledger-entry form inside a column: a row of category chips, an amount field, a
 * note field and a submit button. All input lives in MutableState objects supplied by the caller,
 * so the selection and typed text survive recomposition and are shared with whoever owns that
 * state. Submitting hands the three strings to WalletActions.addLedger, then clears amount and
 * note and sets showLedger to false, while the chosen category stays selected for the next entry.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.android.WalletActions

class BillsScreenContent(
    private val actions: WalletActions,
    private val palette: Palette,
    private val lgCat: MutableState<String>,
    private val lgAmount: MutableState<String>,
    private val lgNote: MutableState<String>,
    private val showLedger: MutableState<Boolean>
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
    // Category chips; the selected one is drawn in gold
    Row(horizontalArrangement = Arrangement.spacedBy(Space.s)) {
      // A chip counts as selected only when lgCat holds exactly its string, so an lgCat value that
      // matches none of these five leaves every chip unhighlighted.
      for (cat in listOf("\u9910\u996e", "\u4ea4\u901a", "\u529e\u516c", "\u4eba\u60c5\u5f80\u6765", "\u5176\u4ed6")) {
        val selected = lgCat.value == cat
        Box(
          Modifier
            .border(1.dp, if (selected) palette.gold else palette.line2, CircleShape)
            .clickable { lgCat.value = cat }
            .padding(horizontal = 10.dp, vertical = 5.dp)
        ) {
          Text(cat, color = if (selected) palette.gold else palette.gray, fontSize = 11.sp)
        }
      }
    }
    AmountField(lgAmount.value, { lgAmount.value = it }, "\u91d1\u989d")
    LineField(lgNote.value, { lgNote.value = it }, "\u5907\u6ce8", placeholder = "\u624b\u5de5\u8bb0\u8d26,\u4e0d\u5f71\u54cd\u4f59\u989d")
    Spacer(Modifier.height(Space.s))
    GoldButton("\u6dfb\u52a0\u8bb0\u8d26", Modifier.fillMaxWidth()) {
      // The three strings are passed exactly as entered, and no parsing or checking of the amount
      // happens in this composable.
      actions.addLedger(lgAmount.value, lgCat.value, lgNote.value)
      // Clearing comes after addLedger so the call receives the entered values; lgCat is left
      // unchanged on purpose.
      lgAmount.value = ""
      lgNote.value = ""
      showLedger.value = false
    }
  }
}
