package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.PayStep
import net.ralrerex.wallet.android.PayContext
import net.ralrerex.wallet.android.UiState
import net.ralrerex.wallet.android.WalletActions

/** 收银台：金额 + 手续费，按步骤收支付密码 / 动态码，或引导开启两步认证。 */
@Composable
fun PayDialog(pay: PayContext, state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    val step = pay.step
    // Keyed on the step, so moving from password to TOTP starts with an empty field.
    var input by remember(step) { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = { if (!pay.busy) actions.cancelPay() },
        confirmButton = {
            when (step) {
                PayStep.PayPassword ->
                    GoldButton("确认支付", enabled = !pay.busy) { actions.submitPayPassword(input) }
                PayStep.TwofaCode ->
                    GoldButton("验证并支付", enabled = !pay.busy) { actions.submitTwofa(input) }
                is PayStep.NeedTwofaSetup ->
                    GoldButton("去开启") {
                        actions.cancelPay()
                        actions.go("mine")
                    }
                else -> {}
            }
        },
        dismissButton = {
            TextButton(onClick = { actions.cancelPay() }) { Text("取消", color = p.mute, fontSize = 13.sp) }
        },
        title = {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(pay.title, fontSize = 17.sp, letterSpacing = 2.sp)
                if (pay.sub.isNotEmpty()) {
                    Text(
                        pay.sub, color = p.mute, fontSize = 12.sp, textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 3.dp),
                    )
                }
                Spacer(Modifier.height(Space.s))
                Text(money(pay.amtCents), color = p.gold, fontSize = 30.sp, fontWeight = FontWeight.ExtraLight)
                if (pay.feeCents >= 0) {
                    Text("手续费 " + money(pay.feeCents), color = p.mute, fontSize = 12.sp)
                }
            }
        },
        text = {
            Column {
                when (step) {
                    PayStep.PayPassword -> LineField(
                        input, { input = it }, "支付密码", secret = true, numeric = true, maxLength = 6,
                    )
                    PayStep.TwofaCode -> LineField(
                        input, { input = it }, "动态码(两步认证)", numeric = true, maxLength = 6,
                    )
                    is PayStep.NeedTwofaSetup -> Text(
                        "单笔超过 ${money(step.thresholdCents)} 需先开启两步认证",
                        color = p.gray, fontSize = 13.sp, lineHeight = 22.sp,
                    )
                    else -> {}
                }
                if (pay.error.isNotEmpty()) {
                    Spacer(Modifier.height(Space.s))
                    Text(pay.error, color = p.warn, fontSize = 12.sp)
                }
            }
        },
        shape = RoundedCornerShape(Radius.card),
        containerColor = MaterialTheme.colorScheme.background,
    )
}
