/*
 * Renders a titled group of four numeric text fields inside the caller's column. Each field reads
 * from and writes back to a MutableState owned by the caller, so edits are visible to the caller
 * immediately. Before storing, each change handler strips every non-digit character, so a value
 * can be empty but never holds a sign or a decimal point.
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

/** 会话与时效配置项,输入只保留数字。 */
@Composable
fun ColumnScope.AdminConfigFieldsContent(
    p: Palette, idleTimeout: MutableState<String>, sessionDays: MutableState<String>,
    topupExpire: MutableState<String>, policyWait: MutableState<String>,
) {
    Text("会话与时效", color = p.mute, fontSize = 13.sp, letterSpacing = 2.sp)
    Spacer(Modifier.height(Space.m))
    // Pasting "12a3" stores "123"; the label marks 0 as switching idle logout off.
    LineField(idleTimeout.value, { idleTimeout.value = it.filter(Char::isDigit) },
        "闲置自动退出(秒,0 = 关闭)", numeric = true)
    Spacer(Modifier.height(Space.s))
    // This note only explains where the idle timeout applies; this code does not enforce it.
    Text("仅网页/PC 生效;手机为私人设备且有系统锁屏,不做闲置踢出。",
        color = p.faint, fontSize = 12.sp, lineHeight = 20.sp)
    Spacer(Modifier.height(Space.m))
    LineField(sessionDays.value, { sessionDays.value = it.filter(Char::isDigit) }, "会话最长保持(天)", numeric = true)
    Spacer(Modifier.height(Space.m))
    LineField(topupExpire.value, { topupExpire.value = it.filter(Char::isDigit) }, "充值单有效期(秒)", numeric = true)
    Spacer(Modifier.height(Space.m))
    LineField(policyWait.value, { policyWait.value = it.filter(Char::isDigit) }, "协议强制阅读时长(秒)", numeric = true)
}
