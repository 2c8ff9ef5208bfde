/*
 * Emits one NavigationBarItem per bottom entry, in list order, marking the entry whose key equals
 * current as selected and sending taps to actions.go with that key. Selected items use gold for
 * icon and label, and the others use mute.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.NavItem
import net.ralrerex.wallet.android.WalletActions

@Composable
internal fun RowScope.WalletNavBarContent(
    bottom: List<NavItem>,
    current: String,
    actions: WalletActions,
    palette: Palette,
) {
    bottom.forEach { item ->
        val selected = current == item.key
        NavigationBarItem(
            selected,
            { actions.go(item.key) },
            { NavIcon(Icons.forKey(item.key), if (selected) palette.gold else palette.mute, 19.dp) },
            label = { Text(item.tab(false), fontSize = 11.sp, letterSpacing = 1.sp,
                          softWrap = false, maxLines = 1) },
            colors = NavigationBarItemDefaults.colors(
                selectedTextColor = palette.gold,
                indicatorColor = Color.Transparent,
                unselectedTextColor = palette.mute,
            ),
        )
    }
}
