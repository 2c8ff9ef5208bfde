/*
 * Renders the admin overview's pending-items block from one AdminOverview snapshot. It shows a
 * gold heading and up to two conditional lines. Only the pending-apps line is clickable and
 * navigates through WalletActions. Content extends ColumnScope, so it must run inside a Column.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import net.ralrerex.wallet.AdminOverview
import net.ralrerex.wallet.android.WalletActions

/** 待处理事项段。 */
internal class AdminOverviewPendingSection(
    private val palette: Palette,
    private val overview: AdminOverview,
    private val actions: WalletActions,
) {
    @Composable
    fun ColumnScope.Content() {
        Text("待处理事项", color = palette.gold, fontSize = 14.sp, letterSpacing = 2.sp)
        Spacer(Modifier.height(Space.s))
        // A count of zero or less hides the line entirely; when both counts are zero only the
        // heading remains.
        if (overview.pendingApps > 0) {
            // With pendingApps = 3 this reads "3 个商户应用待审批 →", and a tap calls actions.go("apps").
            Text(
                "${overview.pendingApps} 个商户应用待审批 →",
                color = palette.gray,
                fontSize = 13.sp,
                modifier = Modifier.clickable { actions.go("apps") },
            )
        }
        // This line has no click modifier, so it is informational only.
        if (overview.pendingWithdraw > 0) {
            Text(
                "${overview.pendingWithdraw} 笔提现 RD 退款中",
                color = palette.gray,
                fontSize = 13.sp,
            )
        }
    }
}
