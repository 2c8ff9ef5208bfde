/*
 * Synthesizes short UI sound effects as 16-bit PCM from per-effect note recipes and supplies
 * Compose helpers for playback, a moving shimmer band, a staggered entrance and a rolling cents
 * counter. renderPcm looks up RECIPES, mixes every Tone into one buffer, then applies MASTER and
 * clamps. rememberSound starts Sound once and returns a lambda that forwards to Sound.play. The
 * visual helpers consult rememberReducedMotion and skip or finish their animation when the system
 * animator scale is zero.
 */
package net.ralrerex.wallet.android.ui

import android.provider.Settings
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sin

/**
 * Default sample rate for renderPcm; buffer length and every seconds-to-sample conversion scale
 * with it.
 */
const val SR = 44100
/**
 * Gain applied after all tones are summed and before clamping, so a summed sample of 0.2 becomes
 * 0.088.
 */
const val MASTER = 0.44
internal const val PREFS = "jnqj_wallet_fx"
internal const val KEY_SOUND = "sound_on"

/** 遵从系统的「关闭动画」设置。 */
@Composable
fun rememberReducedMotion(): Boolean {
    val ctx = LocalContext.current
    // Keyless remember reads the setting only on entering composition, so a change made while
    // shown is not seen. The 1f default means only an explicit 0 counts as reduced.
    return remember {
        Settings.Global.getFloat(
            ctx.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f,
        ) == 0f
    }
}

/** 各音效的音符配方。 */
val RECIPES: Map<Sfx, List<Tone>> = mapOf(
    Sfx.TAP to listOf(Tone(Note.A4, 0.0, 0.075, 0.16, false)),
    Sfx.NAV to listOf(Tone(Note.E4, 0.0, 0.085, 0.14, false), Tone(Note.A4, 0.045, 0.110, 0.11, false)),
    Sfx.OPEN to listOf(Tone(Note.G4, 0.0, 0.100, 0.12, false), Tone(Note.D5, 0.055, 0.140, 0.09, false)),
    Sfx.CLOSE to listOf(Tone(Note.D5, 0.0, 0.090, 0.10, false), Tone(Note.G4, 0.050, 0.120, 0.09, false)),
    Sfx.TOGGLE to listOf(Tone(Note.C5, 0.0, 0.055, 0.13, true)),
    Sfx.SUCCESS to listOf(
        Tone(Note.C5, 0.00, 0.160, 0.15, false), Tone(Note.E5, 0.09, 0.180, 0.13, false),
        Tone(Note.G5, 0.18, 0.340, 0.12, false), Tone(Note.C4, 0.18, 0.400, 0.05, true),
    ),
    Sfx.MONEY to listOf(
        Tone(Note.G4, 0.00, 0.140, 0.13, false), Tone(Note.C5, 0.07, 0.160, 0.13, false),
        Tone(Note.E5, 0.14, 0.220, 0.12, false), Tone(Note.A5, 0.21, 0.420, 0.10, false),
        Tone(Note.C3, 0.02, 0.500, 0.05, true),
    ),
    Sfx.ERROR to listOf(
        Tone(Note.E4, 0.00, 0.130, 0.14, false),
        Tone(Note.C4, 0.10, 0.260, 0.12, false),
    ),
    Sfx.NOTIFY to listOf(Tone(Note.A4, 0.0, 0.120, 0.11, false), Tone(Note.E5, 0.10, 0.300, 0.10, false)),
)

/** 把一种音效渲染为 16 位 PCM。 */
fun renderPcm(sfx: Sfx, sampleRate: Int = SR): ShortArray {
    val tones = RECIPES[sfx] ?: return ShortArray(0)
    // Buffer runs to the latest tone end plus a 60 ms tail, e.g. TAP: 0.075 + 0.06 = 0.135 s, 5953
    // samples at 44100.
    val totalSec = tones.maxOf { it.at + it.dur } + 0.06
    val buf = DoubleArray((totalSec * sampleRate).toInt())
    for (t in tones) {
        val start = (t.at * sampleRate).toInt()
        // Tones may overlap in time; their samples add into the same slots.
        val n = (t.dur * sampleRate).toInt()
        // 每个采样的相位步长
        val step = t.freq * (2 * PI) / sampleRate
        for (i in 0 until n) {
            val idx = start + i
            // Guards against the end index overrunning the buffer after truncation.
            if (idx >= buf.size) break
            val x = i / sampleRate.toDouble()
            // 12 ms 起音，之后在音长内指数衰减
            val attack = (x / 0.012).coerceAtMost(1.0)
            // Reaches e^-4.2, about 0.015 of full level, at the tone's end regardless of its
            // length.
            val decay = exp(x * -4.2 / t.dur)
            val phase = i * step
            // The first three odd harmonics with alternating signs and 1/k² weights approximate a
            // triangle wave; 8/π² brings its peak close to 1.
            val osc = if (t.triangle) {
                (sin(phase) - sin(3 * phase) / 9 + sin(5 * phase) / 25) * (8 / (PI * PI))
            } else sin(phase)
            buf[idx] += osc * t.vol * attack * decay
        }
    }
    // Clamping keeps overlapping tones from wrapping the 16-bit range; toInt then truncates toward
    // zero.
    return ShortArray(buf.size) { (buf[it] * MASTER).coerceIn(-1.0, 1.0).let { v -> (v * Short.MAX_VALUE).toInt().toShort() } }
}

/** 只初始化一次音效引擎，返回按音效播放的函数。 */
@Composable
fun rememberSound(): (Sfx) -> Unit {
    val ctx = LocalContext.current
    // Keyed on Unit, so init runs on entering composition, not on each recomposition.
    LaunchedEffect(Unit) { Sound.init(ctx) }
    // The same lambda instance is kept across recompositions.
    return remember { { sfx: Sfx -> Sound.play(sfx) } }
}

/** 在内容上移动的光泽条；减少动态效果时不显示。 */
fun Modifier.goldShimmer(color: Color, enabled: Boolean = true): Modifier = composed {
    if (!enabled || rememberReducedMotion()) return@composed this
    // Travel from -0.4 to 1.4 of the width, with a half-band of 0.17, starts and ends the band
    // fully outside the content.
    val pos by rememberInfiniteTransition(label = "shimmer").animateFloat(
        initialValue = -0.4f,
        targetValue = 1.4f,
        animationSpec = infiniteRepeatable(tween(8000, easing = LinearEasing), RepeatMode.Restart),
        label = "shimmerPos",
    )
    drawWithContent {
        drawContent()
        val w = size.width
        val x = pos * w
        // At width 300 and pos 0.5 the gradient runs from x 99 to 201, sloping down the full
        // height.
        val band = w * 0.17f
        drawRect(
            Brush.linearGradient(
                listOf(Color.Transparent, color.copy(alpha = 0.13f), Color.Transparent),
                start = Offset(x - band, 0f),
                end = Offset(x + band, size.height),
            ),
        )
    }
}

/** 入场动画(透明度、Y 位移)，每个序号多延迟 60 ms。 */
@Composable
fun rememberEnter(index: Int = 0, dy: Float = 13f): Pair<Float, Float> {
    val reduced = rememberReducedMotion()
    // Starting shown at reduced means reduced motion begins at the final values, so nothing
    // animates.
    var shown by remember { mutableStateOf(reduced) }
    // Flipping after the first composition gives animateFloatAsState a target change to animate.
    LaunchedEffect(Unit) { shown = true }
    // Index 3 waits 180 ms before starting.
    val delay = index * 60
    val alpha by animateFloatAsState(if (shown) 1f else 0f, Motion.tween(Motion.Slow, delay), label = "enterAlpha")
    val y by animateFloatAsState(if (shown) 0f else dy, Motion.tween(Motion.Slow, delay), label = "enterY")
    return alpha to y
}

/** 金额(分)的滚动计数动画；减少动态效果时直接给出目标值。 */
@Composable
fun animatedCents(cents: Long): Long {
    if (rememberReducedMotion()) return cents
    // A new cents value retargets the animation from wherever it currently is.
    val value by animateFloatAsState(
        cents.toFloat(),
        tween(1300, easing = Motion.Settle),
        label = "cents",
    )
    // Float holds whole cents exactly only up to 2^24, so the settled value returns the exact amount.
    return if (value == cents.toFloat()) cents else value.toLong()
}
