/*
 * Lays out six quick-action tiles under a muted heading, three per row, and sends each tap to
 * actions.go with that tile's key. The same key also picks the tile's icon through Icons.forKey,
 * so each key must be understood by both. QuickTile takes its colours from LocalPalette, not from
 * the palette passed to HomeQuickActions.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.ralrerex.wallet.android.WalletActions

/** 快捷操作。 */
@Composable
internal fun ColumnScope.HomeQuickActions(palette: Palette, actions: WalletActions) {
    Text(
        "快捷操作", color = palette.mute, fontSize = 12.sp, letterSpacing = 3.sp,
    )
    Spacer(Modifier.height(Space.m))
    // The order of the pairs sets the tile order, filled row by row.
    val items = listOf(
        "receive" to "收款", "scan" to "扫码",
        "transfer" to "转账", "topup" to "充值",
        "withdraw" to "提现", "bills" to "账单",
    )
    Column(verticalArrangement = Arrangement.spacedBy(Space.s), horizontalAlignment = Alignment.Start) {
        // chunked(3) splits the six pairs into two rows of three. With a count not divisible by
        // three, the last row would be shorter, and its tiles, each still weighted 1f, would be
        // wider.
        items.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(Space.s), verticalAlignment = Alignment.Top) {
                row.forEach { (key, label) ->
                    QuickTile(key, label, modifier = Modifier.weight(1f)) { actions.go(key) }
                }
            }
        }
    }
}

/** 快捷操作磁贴：线条图标 + 文字，整块可点。 */
@Composable
internal fun QuickTile(key: String, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val p = LocalPalette.current
    // The tile is clipped before clickable, so the press ripple stays inside the rounded corners.
    // Padding comes after clickable, so the padded area is also tappable.
    Column(
        modifier.clip(RoundedCornerShape(Radius.chip)).border(1.dp, p.line2, RoundedCornerShape(Radius.chip))
            .clickable(onClick = onClick).padding(vertical = Space.m),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        NavIcon(Icons.forKey(key), p.gold, 22.dp)
        Spacer(Modifier.height(Space.xs))
        Text(label, color = p.gray, fontSize = 12.sp, letterSpacing = 1.sp)
    }
}
