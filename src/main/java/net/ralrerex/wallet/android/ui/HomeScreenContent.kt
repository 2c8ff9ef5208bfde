package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.Sys
import net.ralrerex.wallet.TodoCount
import net.ralrerex.wallet.android.WalletActions

class HomeScreenContent(
    private val palette: Palette,
    private val todo: TodoCount,
    private val actions: WalletActions
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
    Text("\u670d\u52a1\u7aef\u5f85\u5904\u7406\u4e8b\u9879", color = palette.gold, fontSize = 14.sp, letterSpacing = 2.sp)
    Spacer(Modifier.height(Space.s))
    // A count of zero or less hides the line entirely, and apps = 3 renders "3 " followed by the
    // fixed text.
    if (todo.apps > 0) {
      Text(
        "${todo.apps} \u4e2a\u5546\u6237\u5e94\u7528\u5f85\u5ba1\u6279",
        Modifier.clickable {
          // This line only switches the system and requests no destination, unlike the withdrawal
          // line below.
          actions.switchSys(Sys.ADMIN)
        },
        color = palette.gray,
        fontSize = 13.sp
      )
    }
    if (todo.withdrawals > 0) {
      Text(
        "${todo.withdrawals} \u7b14\u63d0\u73b0 RD \u9000\u6b3e\u4e2d \u2192",
        Modifier.clickable {
          // switchSys runs before go, so the request for "awd" is made after the system has been
          // set to ADMIN.
          actions.switchSys(Sys.ADMIN)
          actions.go("awd")
        }.padding(vertical = 4.dp),
        color = palette.gold,
        fontSize = 13.sp
      )
    }
  }
}
