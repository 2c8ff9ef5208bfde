/*
 * Shared Compose building blocks for the wallet screens: an outlined card, pill buttons, a note
 * box, labelled rows, text fields, a QR renderer, stroked line icons and an animated checkbox.
 * Each composable reads its colours from LocalPalette.current when it runs and its spacing, radii
 * and timings from Space, Radius and Motion, so it follows whichever palette the caller provides.
 * The two field composables clean the typed text before calling onValueChange, so the callback
 * receives the filtered or trimmed string rather than the raw input. KeyVal and ActionRow each end
 * with a divider, so stacking them forms a ruled list.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ralrerex.wallet.Money

/** 细线描边圆角卡片。 */
@Composable
fun GoldCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The border is applied before the padding, so the line sits on the outer edge and the content
    // is inset by Space.l inside it; swapping the two would draw the line around the content
    // instead. There is no background, so the card shows whatever lies behind it.
    val p = LocalPalette.current
    Column(
        modifier
            .fillMaxWidth()
            .border(1.dp, p.line, RoundedCornerShape(Radius.card))
            .padding(Space.l),
        content = content,
    )
}

/** 主按钮：全圆角金底白字。 */
@Composable
fun GoldButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    val p = LocalPalette.current
    // Height is fixed at 47dp and the label is held to one line, so a long label does not make the
    // button taller.
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(containerColor = p.gold, contentColor = Color.White),
        modifier = modifier.height(47.dp),
    ) { Text(text, fontSize = 14.sp, letterSpacing = 3.sp, maxLines = 1) }
}

/** 幽灵按钮：透明底细线。 */
@Composable
fun LineButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, warn: Boolean = false, onClick: () -> Unit) {
    val p = LocalPalette.current
    // warn switches both the text and the border to p.warn; otherwise the text uses p.gray and the
    // border p.line.
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = if (warn) p.warn else p.gray,
        ),
        border = BorderStroke(1.dp, if (warn) p.warn else p.line),
        modifier = modifier.height(44.dp),
    ) { Text(text, fontSize = 13.sp, letterSpacing = 2.sp, maxLines = 1) }
}

@Composable
fun NoteBox(text: String, modifier: Modifier = Modifier) {
    val p = LocalPalette.current
    // The background and the border share the chip radius, so the tinted fill stays inside the
    // rounded outline; the padding comes last, so it insets only the text.
    Box(
        modifier.fillMaxWidth()
            .background(p.tint, RoundedCornerShape(Radius.chip))
            .border(1.dp, p.line2, RoundedCornerShape(Radius.chip))
            .padding(horizontal = 14.dp, vertical = 11.dp),
    ) { Text(text, color = p.mute, fontSize = 12.sp, lineHeight = 21.sp) }
}

@Composable
fun KeyVal(k: String, v: String, valueColor: Color? = null, dot: Color? = null) {
    // A null valueColor falls back to the theme's onBackground colour, and a null dot draws no dot
    // or gap.
    val p = LocalPalette.current
    Column {
        Row(Modifier.fillMaxWidth().padding(vertical = 9.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(k, color = p.mute, fontSize = 13.sp)
            Spacer(Modifier.width(Space.m))
            // The value takes all width left after the label and gap and is right-aligned. A long
            // value wraps under itself instead of pushing the label. A status dot, when given,
            // sits just before the value.
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                dot?.let { Box(Modifier.size(7.dp).background(it, CircleShape)); Spacer(Modifier.width(6.dp)) }
                Text(v, color = valueColor ?: MaterialTheme.colorScheme.onBackground, fontSize = 13.sp,
                    textAlign = TextAlign.End)
            }
        }
        HorizontalDivider(color = p.line2)
    }
}

/** 状态徽 pill（彩点 + 描边）。 */
@Composable
fun StatusTag(text: String, status: String) {
    // The single colour returned for status drives all three parts: the outline at half alpha, the
    // dot and the text.
    val dot = DotColor.of(status)
    Row(
        Modifier.border(1.dp, dot.copy(alpha = 0.5f), CircleShape)
            .padding(horizontal = 10.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(7.dp).background(dot, CircleShape))
        Spacer(Modifier.width(6.dp))
        Text(text, color = dot, fontSize = 12.sp)
    }
}

/** 大号「金额输入」：只保留数字与小数点。 */
@Composable
fun AmountField(value: String, onValueChange: (String) -> Unit, label: String, modifier: Modifier = Modifier, enabled: Boolean = true) {
    val p = LocalPalette.current
    Column(modifier.fillMaxWidth()) {
        Text(label, color = p.mute, fontSize = 12.sp, letterSpacing = 2.sp)
        // The filter keeps only digits and '.', so a pasted "1,234.5" reaches onValueChange as
        // "1234.5". The Decimal keyboard is only a hint, so this filter is what actually removes
        // other characters.
        TextField(
            value = value,
            onValueChange = { onValueChange(it.filter { c -> c.isDigit() || c == '.' }) },
            enabled = enabled,
            textStyle = MaterialTheme.typography.headlineMedium.copy(fontSize = 28.sp, fontWeight = FontWeight.ExtraLight),
            placeholder = { Text("0.00", color = p.faint, fontSize = 28.sp, fontWeight = FontWeight.ExtraLight) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            colors = fieldColors(),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** 细下划线输入。numeric=true 用数字键盘；secret 遮码；maxLength 限长。 */
@Composable
fun LineField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    secret: Boolean = false,
    numeric: Boolean = false,
    maxLength: Int = 0,
    enabled: Boolean = true,
) {
    val p = LocalPalette.current
    Column(modifier.fillMaxWidth()) {
        Text(label, color = p.mute, fontSize = 12.sp, letterSpacing = 2.sp)
        // A maxLength of 0 or less means no limit. With maxLength 6, a pasted "1234567" is cut to
        // "123456". numeric only selects the NumberPassword keyboard and secret only masks what is
        // shown, so neither changes the string that is passed on.
        TextField(
            value = value,
            onValueChange = { onValueChange(if (maxLength > 0) it.take(maxLength) else it) },
            enabled = enabled,
            placeholder = { if (placeholder.isNotEmpty()) Text(placeholder, color = p.faint, fontSize = 14.sp) },
            singleLine = true,
            visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = if (numeric) KeyboardType.NumberPassword else KeyboardType.Text),
            colors = fieldColors(),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * The containers are transparent in the focused, unfocused and disabled states, so only the
 * underline shows: gold while focused, the line colour otherwise.
 */
@Composable
private fun fieldColors() = TextFieldDefaults.colors(
    focusedContainerColor = Color.Transparent,
    unfocusedContainerColor = Color.Transparent,
    disabledContainerColor = Color.Transparent,
    focusedIndicatorColor = LocalPalette.current.gold,
    unfocusedIndicatorColor = LocalPalette.current.line,
    cursorColor = LocalPalette.current.gold,
)

/** QR 方阵渲染：rows 中为 '1' 的格画深色。 */
@Composable
fun QrView(rows: List<String>, modifier: Modifier = Modifier, size: Dp = 200.dp) {
    val p = LocalPalette.current
    // With no rows, a plain square of the same size stands in for the code.
    if (rows.isEmpty()) {
        Box(modifier.size(size).background(p.line2, RoundedCornerShape(Radius.chip)))
        return
    }
    val dark = Color(0xFF26221C)
    // A white rounded backing padded by Space.m frames the code, so the dark cells sit on white
    // whatever the palette.
    Box(
        modifier
            .background(Color.White, RoundedCornerShape(Radius.chip))
            .padding(Space.m),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.size(size)) {
            val n = rows.size
            // The grid is taken as n by n, where n is the number of rows, and each cell is the
            // canvas width divided by n. At 25 rows, a 200-unit width gives 8 units per cell.
            // Columns past n are ignored, and a short row simply draws fewer cells.
            val cell = this.size.width / n
            for (r in 0 until n) {
                val row = rows[r]
                for (c in 0 until minOf(n, row.length)) {
                    if (row[c] == '1') {
                        // Each square is drawn 0.6px larger than the cell, so neighbouring dark
                        // cells overlap slightly and no seams show where the cell width is
                        // fractional.
                        drawRect(
                            color = dark,
                            topLeft = Offset(c * cell, r * cell),
                            size = Size(cell + 0.6f, cell + 0.6f),
                        )
                    }
                }
            }
        }
    }
}

// ───── 线条图标（细描边，无实心块）─────

/** 解析 SVG path(d) 构建单路径 ImageVector，按主题色描边。 */
@Composable
fun lineIcon(pathData: String, color: Color): ImageVector = remember(pathData, color) {
    // The path is read against a 24 by 24 viewport and only stroked, never filled. remember
    // rebuilds the vector only when pathData or color changes.
    ImageVector.Builder(defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f)
        .addPath(
            pathData = addPathNodes(pathData),
            stroke = SolidColor(color),
            strokeLineWidth = 1.4f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
        .build()
}

@Composable
fun NavIcon(pathData: String, color: Color, size: Dp = 20.dp) {
    // The Unspecified tint keeps the stroke colour already built into the vector. The null
    // description marks the icon as decorative.
    Icon(imageVector = lineIcon(pathData, color), contentDescription = null, tint = Color.Unspecified, modifier = Modifier.size(size))
}

/** 金额（分）→ ¥ 文案。 */
fun money(cents: Long): String = "¥" + Money.fmt(cents)

/** 自绘勾选框：选中时底色与描边渐变为金，白色对勾线由短钩到长边逐段生长；未选中为空心框。 */
@Composable
fun CheckMark(checked: Boolean, size: Dp = 21.dp) {
    val p = LocalPalette.current
    // The border and fill use the Fast tween while the tick uses Base, so the box finishes
    // changing colour before the tick finishes drawing.
    val border by animateColorAsState(if (checked) p.gold else p.line, animationSpec = Motion.tween(Motion.Fast), label = "ckBorder")
    val fill by animateColorAsState(if (checked) p.gold else Color.Transparent, animationSpec = Motion.tween(Motion.Fast), label = "ckFill")
    val prog by animateFloatAsState(if (checked) 1f else 0f, animationSpec = Motion.tween(Motion.Base), label = "ckTick")
    Box(
        Modifier.size(size).background(fill, RoundedCornerShape(6.dp)).border(1.dp, border, RoundedCornerShape(6.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // Below 0.01 progress the canvas is skipped, so an unchecked box is just the empty
        // outline.
        if (prog > 0.01f) {
            Canvas(Modifier.size(size * 0.55f)) {
                val w = this.size.width; val h = this.size.height
                // The three tick points are fractions of a canvas that is 55% of the box: a is the
                // left end, b the bottom of the short hook and c the top right.
                val a = Offset(w * 0.08f, h * 0.52f); val b = Offset(w * 0.40f, h * 0.84f); val c = Offset(w * 0.94f, h * 0.16f)
                // The first 40% of progress draws the hook from a to b, and the last 60% draws the
                // long stroke from b to c. At prog 0.2, p1 is 0.5 and p2s clamps to 0, so only
                // half the hook shows. At prog 0.5, p1 is 1 and p2s is about 0.17.
                val p1 = (prog / 0.4f).coerceIn(0f, 1f)
                val p2s = ((prog - 0.4f) / 0.6f).coerceIn(0f, 1f)
                drawLine(Color.White, a, Offset(a.x + (b.x - a.x) * p1, a.y + (b.y - a.y) * p1), strokeWidth = w * 0.16f, cap = StrokeCap.Round)
                if (p2s > 0f) drawLine(Color.White, b, Offset(b.x + (c.x - b.x) * p2s, b.y + (c.y - b.y) * p2s), strokeWidth = w * 0.16f, cap = StrokeCap.Round)
            }
        }
    }
}

/** 行动条：左标签·右当前值·箭头，整行可点。 */
@Composable
fun ActionRow(k: String, v: String, color: Color? = null, onClick: () -> Unit) {
    val p = LocalPalette.current
    // The click handler sits on the whole Column, so the divider strip responds to taps too.
    Column(Modifier.clickable(onClick = onClick)) {
        Row(Modifier.fillMaxWidth().padding(vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(k, color = p.mute, fontSize = 13.sp)
            // The spacer takes one share and the value at most two shares of the width left after
            // the label, gap and arrow. Because fill is false, a short value is measured at its
            // own width.
            Spacer(Modifier.weight(1f))
            Text(v, color = color ?: MaterialTheme.colorScheme.onBackground, fontSize = 13.sp, textAlign = TextAlign.End, modifier = Modifier.weight(2f, fill = false))
            Spacer(Modifier.width(Space.s))
            // The chevron is two lines meeting at the point (0.68, 0.5) of a 12dp square, forming
            // a right-pointing arrow in the faint colour.
            Canvas(Modifier.size(12.dp)) {
                val w = this.size.width; val h = this.size.height
                drawLine(p.faint, Offset(w * 0.35f, h * 0.24f), Offset(w * 0.68f, h * 0.50f), strokeWidth = w * 0.11f, cap = StrokeCap.Round)
                drawLine(p.faint, Offset(w * 0.68f, h * 0.50f), Offset(w * 0.35f, h * 0.76f), strokeWidth = w * 0.11f, cap = StrokeCap.Round)
            }
        }
        HorizontalDivider(color = p.line2)
    }
}
