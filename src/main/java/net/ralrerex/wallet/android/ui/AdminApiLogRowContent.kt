/*
 * Renders one API call log entry inside a column: a header row with a green or red status dot, the
 * endpoint and the duration in ms, then key/value lines for time, app id, an optional order
 * number, the result and an optional message.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.ralrerex.wallet.ApiLogRow

@Composable
internal fun ColumnScope.AdminApiLogRowContent(row: ApiLogRow, palette: Palette) {
    // 第一行：状态点 + 接口路径 …… 耗时
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .size(7.dp)
                .background(if (row.ok) DotColor.ok else DotColor.bad, CircleShape),
        )
        Spacer(Modifier.width(Space.s))
        // weight(1f) gives the endpoint all spare width, so the duration text stays pinned at the
        // right edge.
        Text(row.ep, fontSize = 13.5.sp, modifier = Modifier.weight(1f))
        Text("${row.ms}ms", fontSize = 11.sp, color = palette.faint)
    }
    Spacer(Modifier.height(Space.s))
    // 详情键值
    KeyVal("时间", row.time)
    // A blank app id still gets a line, shown as a dash, while the order and message lines are
    // dropped entirely when empty.
    KeyVal("AppID", row.app.ifBlank { "—" })
    if (row.order.isNotEmpty()) KeyVal("单号", row.order)
    // A failure shows its code after the word for failure, in the warning color instead of gold.
    KeyVal(
        "结果",
        if (row.ok) "成功" else "失败 · ${row.code}",
        if (row.ok) palette.gold else palette.warn,
    )
    if (row.msg.isNotEmpty()) KeyVal("信息", row.msg)
}
