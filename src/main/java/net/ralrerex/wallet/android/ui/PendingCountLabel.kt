/*
 * Renders a Compose notice for refund withdrawals still pending: a count in the warning color,
 * then gray text on what a long stay in status RD means.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.AdminWithdrawal

internal class PendingCountLabel(
    private val pending: List<AdminWithdrawal>,
    private val palette: Palette,
) {
    @Composable
    fun Content() {
        // The count comes from pending.size, so an empty list still renders this label and shows
        // 0.
        Text("${pending.size} 笔退款中待处理", color = palette.warn, fontSize = 14.sp, letterSpacing = 1.sp)
        Spacer(Modifier.height(Space.s))
        Text(
            "长期停留在 RD 说明上游退款未回执。核实到账后标记成功;确认失败则标记失败,系统会把款项退回用户余额。",
            color = palette.gray, fontSize = 12.5.sp, lineHeight = 21.sp,
        )
    }

}
