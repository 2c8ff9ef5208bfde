/*
 * Renders one account as card rows inside a caller's Column, reading the account fields for
 * display and sending the freeze toggle to WalletActions. A header Row pairs a name/id column with
 * a status tag, key-value rows follow, and a toggle button is added only when role is not "admin".
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import net.ralrerex.wallet.AdminAccount
import net.ralrerex.wallet.android.WalletActions

/**
 * Card content for one admin account: name (with 超管 marker), id and status tag,
 * then balance, 2fa and created + last login; for non-admin accounts a
 * 冻结/解冻 button below.
 */
class AdminAccountContent(
  private val account: AdminAccount,
  private val actions: WalletActions,
  private val palette: Palette,
) {
  @Composable
  fun ColumnScope.Content() {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
      // weight(1f) gives this column all leftover width, which keeps the status tag pushed to the
      // row's right edge.
      Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier.weight(1f),
      ) {
        Text(account.name + if (account.role == "admin") " \u00B7 \u8D85\u7BA1" else "", fontSize = 14.sp)
        Text(account.id, color = palette.faint, fontSize = 11.sp)
      }
      // The tag text and its style key both switch on frozen: frozen maps to "rejected", otherwise
      // "active".
      StatusTag(if (account.frozen) "\u5DF2\u51BB\u7ED3" else "\u6B63\u5E38", if (account.frozen) "rejected" else "active")
    }
    Spacer(Modifier.height(Space.s))

    KeyVal("\u4F59\u989D", money(account.balCents))
    KeyVal("\u4E24\u6B65\u8BA4\u8BC1", if (account.tfa) "\u5DF2\u5F00\u542F" else "\u672A\u5F00\u542F", dot = if (account.tfa) DotColor.ok else null)
    // An empty lastLogin shows a dash after the separator, so the row never ends on a bare
    // separator.
    KeyVal("\u6CE8\u518C \u00B7 \u6700\u8FD1\u767B\u5F55", account.created + " \u00B7 " + account.lastLogin.ifEmpty { "\u2014" })

    // The match is exact and case-sensitive, so only role "admin" hides the button.
    if (account.role != "admin") {
      Spacer(Modifier.height(Space.s))
      // onClick sends the opposite of the current flag: frozen=true sends false to unfreeze. The
      // warn style is used only when the click would freeze.
      LineButton(
        text = if (account.frozen) "\u89E3\u51BB\u8D26\u53F7" else "\u51BB\u7ED3\u8D26\u53F7",
        modifier = Modifier.fillMaxWidth(),
        warn = !account.frozen,
        onClick = { actions.freezeAccount(account.id, !account.frozen) },
      )
    }
  }
}
