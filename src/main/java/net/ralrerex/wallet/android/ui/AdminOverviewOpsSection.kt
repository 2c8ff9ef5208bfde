/*
 * Renders the operations block of the admin overview: a muted, letter-spaced heading followed by
 * three action rows, each of which routes through WalletActions.go with its own key. Content
 * extends ColumnScope, so callers must invoke it inside a Column, for example via with(section) {
 * Content() }.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import net.ralrerex.wallet.android.WalletActions

/** 运营处理区：提现 / 调用日志 / 参数配置入口。 */
internal class AdminOverviewOpsSection(
    private val actions: WalletActions,
) {
    @Composable
    fun ColumnScope.Content() {
        // The heading color comes from LocalPalette.current, not from a constructor parameter, so
        // it follows whichever palette the surrounding composition provides.
        Text("运营处理", color = LocalPalette.current.mute, fontSize = 13.sp, letterSpacing = 2.sp)
        Spacer(Modifier.height(Space.s))
        // Each row passes a fixed route key ("awd", "alog", "acfg") to actions.go.
        ActionRow("提现处理", "人工结单 · 资金兜底", onClick = { actions.go("awd") })
        ActionRow("调用日志", "开放平台排障", onClick = { actions.go("alog") })
        ActionRow("参数配置", "费率 · 风控阈值 · 会话", onClick = { actions.go("acfg") })
    }
}
