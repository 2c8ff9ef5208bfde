/*
 * Lays out the risk-control card, editing a caller-owned threshold string in place and showing it
 * back as a formatted amount.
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

/** 风控卡片:两步认证阈值输入(只保留数字) + 当前阈值说明。 */
@Composable
internal fun ColumnScope.AdminConfigThresholdContent(
    palette: Palette,
    threshold: MutableState<String>,
) {
    Text("风控", color = palette.mute, fontSize = 13.sp, letterSpacing = 2.sp)
    Spacer(Modifier.height(Space.m))
    // Non-digits are stripped on input, so typing "500.00" stores "50000".
    LineField(
        threshold.value, { threshold.value = it.filter(Char::isDigit) },
        "两步认证阈值(分,50000 = ¥500)", numeric = true,
    )
    Spacer(Modifier.height(Space.s))
    // toLongOrNull returns null for an empty field or for digits too long for a Long, and the text
    // then shows a dash instead of an amount.
    val th = threshold.value.toLongOrNull()
    Text(
        "单笔超过 ${th?.let { money(it) } ?: "—"} 的付款/转账强制动态码。",
        color = palette.faint, fontSize = 12.sp,
    )
}
