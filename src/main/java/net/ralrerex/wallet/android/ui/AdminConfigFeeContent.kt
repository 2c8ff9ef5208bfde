/*
 * Lays out the fee settings card inside a column, editing two caller-owned string states in place
 * and echoing their combined value in a summary line.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

/** 费率卡片:费率与固定附加费输入(只保留数字) + 当前生效小结。 */
@Composable
internal fun ColumnScope.AdminConfigFeeContent(
    palette: Palette,
    feePct: MutableState<String>,
    feeFixed: MutableState<String>,
) {
    Text("费率", color = palette.mute, fontSize = 13.sp, letterSpacing = 2.sp)
    Spacer(Modifier.height(Space.m))
    // The filter drops every non-digit keystroke, so the state holds only digits or is empty; for
    // example, pasting "3.5%" stores "35".
    LineField(
        feePct.value, { feePct.value = it.filter(Char::isDigit) },
        "收款/提现费率(基点,300 = 3%)", numeric = true,
    )
    Spacer(Modifier.height(Space.m))
    LineField(
        feeFixed.value, { feeFixed.value = it.filter(Char::isDigit) },
        "固定附加费(分,100 = ¥1.00)", numeric = true,
    )
    Spacer(Modifier.height(Space.s))
    // The summary reads both states through fmtFee, so it recomposes on every edit to either
    // field.
    Text(
        "当前:${fmtFee(feePct.value, feeFixed.value)} —— 改动只对新交易生效,不影响已发生的账目。",
        color = palette.faint, fontSize = 12.sp, lineHeight = 20.sp,
    )
}
