/*
 * Renders one withdrawal as a header with the amount, owner and status tag, followed by key/value
 * detail rows. Optional rows appear only when their data exists. For status RD it also shows a
 * full-width button, and a tap stores this withdrawal in the shared settling state.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.AdminWithdrawal

/**
 * settling is state owned by the caller; this class only writes this withdrawal into it and never
 * clears it.
 */
internal class WithdrawalDetails(
    private val withdrawal: AdminWithdrawal,
    private val palette: Palette,
    private val settling: MutableState<AdminWithdrawal?>,
) {
    // 提现明细 KV + RD 行额外"人工结单"入口(有 status=="RD" 时才渲染)
    @Composable
    fun Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(money(withdrawal.amtCents), fontSize = 19.sp, fontWeight = FontWeight.Light)
                Text("${withdrawal.owner} · ${withdrawal.ownerId}",
                    color = palette.mute, fontSize = 12.sp, modifier = Modifier.padding(top = 3.dp))
            }
            StatusTag(withdrawal.statusCN, withdrawal.status)
        }
        Spacer(Modifier.height(Space.s))

        KeyVal("流水号", withdrawal.entryNo)
        // Blank reference and Alipay values show a placeholder instead of an empty value; ifBlank
        // also catches strings made only of whitespace.
        KeyVal("原路退款单", withdrawal.refOrder.ifBlank { "—" })
        KeyVal("收款支付宝", withdrawal.alipay.ifBlank { "未绑定" })
        // The fee row appears only for a positive fee, so a fee of zero or less is hidden.
        if (withdrawal.feeCents > 0) KeyVal("手续费", money(withdrawal.feeCents), valueColor = palette.warn)
        KeyVal("发起时间", withdrawal.createdAt)
        // The settle time row shows only when paidAt is non-null.
        withdrawal.paidAt?.let { KeyVal("结单时间", it) }
        if (withdrawal.note.isNotEmpty()) KeyVal("备注", withdrawal.note)

        if (withdrawal.status == "RD") {
            Spacer(Modifier.height(Space.m))
            GoldButton("人工结单", Modifier.fillMaxWidth()) { settling.value = withdrawal }
        }
    }

}
