/*
 * Renders two settings inside a caller's column: a row of equal-width choices, one per ThemeMode
 * entry, and a sound-effects toggle. The mode row keeps no state of its own; it reads the current
 * mode and its setter from composition locals, so a tap only calls the setter and the highlight
 * follows the mode supplied on the next composition. The toggle holds local state seeded from
 * Sound and writes each change back to Sound. The preview button and hint appear only while the
 * toggle is on.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 「我的」页卡片内容:外观模式选择 + 界面音效开关。
internal class MineAppearanceContent(private val palette: Palette) {
    /**
     * As an extension on ColumnScope, this can only be called inside a Column, and its children
     * stack vertically in that column.
     */
    @Composable
    fun ColumnScope.Content() {
        // 外观模式选择。
        val ctxApp = LocalContext.current
        Text("外观模式", fontSize = 14.sp)
        Text("深色 / 浅色随时切换,选「跟随系统」则跟随手机的深色模式设置。", color = palette.mute,
            fontSize = 12.sp, lineHeight = 19.sp)
        Spacer(Modifier.height(Space.m))
        val curMode = LocalThemeMode.current
        val setMode = LocalSetThemeMode.current
        Row(horizontalArrangement = Arrangement.spacedBy(Space.s), verticalAlignment = Alignment.Top) {
            for (m in ThemeMode.entries) {
                val sel = m == curMode
                // weight(1f) gives every mode the same width: with three entries, each takes a
                // third of the width left after the two Space.s gaps.
                Row(modifier = Modifier.weight(1f)
                    .clip(RoundedCornerShape(Radius.chip))
                    .border(1.dp, if (sel) palette.gold else palette.line2, RoundedCornerShape(Radius.chip))
                    .background(if (sel) palette.tint else Color.Transparent)
                    .clickable { setMode(m) }
                    .padding(vertical = Space.s),
                    horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(13.dp).border(1.dp, if (sel) palette.gold else palette.line, CircleShape),
                        contentAlignment = Alignment.Center) {
                        // The inner dot is drawn only for the selected mode, giving a radio-button
                        // look.
                        if (sel) Box(Modifier.size(5.dp).background(palette.gold, CircleShape))
                    }
                    // With softWrap off and one line allowed, a long label in a narrow cell stays
                    // on one line.
                    Spacer(Modifier.width(6.dp)); Text(m.zh,
                        color = if (sel) palette.gold else palette.gray, fontSize = 12.sp,
                        softWrap = false, maxLines = 1)
                }
            }
        }
        Spacer(Modifier.height(Space.l)); HorizontalDivider(color = palette.line2); Spacer(Modifier.height(Space.m))
        // 界面音效开关:点击整行切换,并写回 Sound。
        var sfxOn by remember { mutableStateOf(Sound.isEnabled) }
        Row(
            modifier = Modifier.fillMaxWidth().clickable {
                // The state is flipped first so setEnabled receives the new value; a tap while off
                // passes true.
                sfxOn = !sfxOn; Sound.setEnabled(ctxApp, sfxOn)
            }.padding(vertical = Space.s),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text("界面音效", fontSize = 14.sp)
                Text("点击、切换、到账与提示的轻量反馈音;音量很低,跟随手机媒体音量。",
                    color = palette.mute, fontSize = 12.sp, lineHeight = 19.sp)
            }
            Spacer(Modifier.width(Space.m))
            CheckMark(sfxOn)
        }
        // While the toggle is off, the preview button and the hint below it are hidden.
        if (sfxOn) {
            Spacer(Modifier.height(Space.s))
            LineButton(
                "试听到账提示音", Modifier.fillMaxWidth(),
                onClick = { Sound.play(Sfx.MONEY) },
            )
            Text("听不到?请调高手机媒体音量,并确认未开启静音模式。",
                color = palette.faint, fontSize = 11.5.sp, lineHeight = 18.sp,
                modifier = Modifier.padding(top = 6.dp))
        }
    }
}
