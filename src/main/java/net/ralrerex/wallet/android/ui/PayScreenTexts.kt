/*
 * Keeps the payment screen's fixed content as composable lambdas: a sandbox note and two dialog
 * titles.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * 金牛支付页面的固定内容：联调沙箱说明与两个应用对话框的标题。
 */
internal object PayScreenTexts {
    /**
     * The ColumnScope receiver means callers can invoke it only inside a Column's content.
     */
    internal val sandboxNote: @Composable ColumnScope.() -> Unit =
    @Composable {
        NoteBox("沙箱不产生真实资金流,用于验证签名与报文。请在网页端「示例平台 → 联调沙箱」构造请求并查看网关响应。")
    }

    /**
     * Same size and spacing as resetSecretTitle but with Light weight.
     */
    internal val editAppTitle: @Composable () -> Unit =
    @Composable {
            Text("编辑应用", fontSize = 16.sp, fontWeight = FontWeight.Light, letterSpacing = 2.sp)
        }

    internal val resetSecretTitle: @Composable () -> Unit =
    @Composable {
            Text("重置密钥", fontSize = 16.sp, letterSpacing = 2.sp)
        }
}
