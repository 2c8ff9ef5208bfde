/*
 * Lays out one reconciliation row inside a column: a header with the day and a status tag, then
 * key-value lines for count, gross, fee, optional refund and net.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.ReconRow

internal class ReconRowContent(
    private val row: ReconRow,
    private val palette: Palette,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(row.day, Modifier.weight(1f), fontSize = 14.sp)
            // The tag text is the same for every row; no row field is checked.
            StatusTag("已结算", "active")
        }
        Spacer(Modifier.height(Space.s))
        KeyVal("笔数", row.n.toString())
        KeyVal("收款总额", money(row.gross))
        // The minus sign is put in front of money(), so a fee of 3 reads as "-" plus the formatted
        // 3.
        KeyVal("手续费", "-${money(row.fee)}", palette.warn)
        // Shown only when refund is above zero; a zero or negative refund hides the line.
        if (row.refund > 0) KeyVal("退款额", "-${money(row.refund)}", palette.warn)
        KeyVal("应结净额", money(row.net), palette.gold)
    }
}
