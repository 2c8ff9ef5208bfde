/*
 * Renders the business-stats block into the caller's column: a muted heading, three key/value rows
 * built from the cent totals in overview.biz and formatted by money, then a note giving the fee
 * rate from state.cfg.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import net.ralrerex.wallet.Overview
import net.ralrerex.wallet.android.UiState

/** 经营数据。 */
@Composable
internal fun ColumnScope.HomeBizStats(palette: Palette, overview: Overview, state: UiState) {
    Text(
        "经营数据", color = palette.mute, fontSize = 12.sp, letterSpacing = 3.sp,
    )
    Spacer(Modifier.height(Space.s))
    // Today's row puts the formatted amount and the payment count into one value string.
    KeyVal("今日收款", "${money(overview.biz.todayInCents)} · ${overview.biz.todayCount} 笔")
    KeyVal("累计收款", money(overview.biz.allInCents))
    KeyVal("手续费支出", money(overview.biz.allFeeCents), palette.warn)
    Spacer(Modifier.height(Space.s))
    // While state.cfg is null, the note shows a dash in place of the fee rate.
    val fee = state.cfg?.feeLine ?: "—"
    Text(
        "收款手续费 $fee,最低 ¥1.00,入账时已扣除。",
        color = palette.mute, fontSize = 12.sp, lineHeight = 20.sp,
    )
}
