/*
 * Lists platform statistics from one AdminOverview as a column of KeyVal rows. Cent amounts are
 * formatted with money(). Gold marks the income rows, and the audit row switches color on the
 * chain check. It must be called within a ColumnScope.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import net.ralrerex.wallet.AdminOverview

/** 平台数据段（KeyVal 列）。 */
internal class AdminOverviewStatsSection(
    private val overview: AdminOverview,
    private val palette: Palette,
) {
    @Composable
    fun ColumnScope.Content() {
        // The frozen count is appended in parentheses; accounts = 120 and frozen = 3 give "120(冻结
        // 3)".
        KeyVal("总账户数", "${overview.accounts}(冻结 ${overview.frozen})")
        KeyVal("在管总余额", money(overview.totalBalCents))
        KeyVal("累计交易", "${overview.txCount} 笔")
        KeyVal("手续费收入", money(overview.feeIncomeCents), valueColor = palette.gold)
        KeyVal("今日入账", money(overview.todayInCents), valueColor = palette.gold)
        KeyVal("开放平台调用", "${overview.apiCalls}")
        // auditChainOK drives both the suffix and the color. With auditCount = 42 and true, the
        // row shows "42 条 · 链完好" in gold. With false, it shows "42 条 · 链断裂" in palette.warn.
        KeyVal(
            "审计日志",
            "${overview.auditCount} 条 · 链" + if (overview.auditChainOK) "完好" else "断裂",
            valueColor = if (overview.auditChainOK) palette.gold else palette.warn,
        )
    }
}
