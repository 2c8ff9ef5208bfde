package net.ralrerex.wallet.android.ui

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween

/**
 * Global motion vocabulary: a single soft ease + three durations (ms).
 */
object Motion {
    /** Soft ease-out settle curve. */
    val Settle: Easing = CubicBezierEasing(0.22f, 0.90f, 0.32f, 1.00f)

    /** Default duration. */
    const val Base = 420

    /** Short duration. */
    const val Fast = 220

    /** Long duration. */
    const val Slow = 720

    /** Tween spec using [Settle]. */
    fun <T> tween(dur: Int = Base, delay: Int = 0): TweenSpec<T> =
        tween(durationMillis = dur, delayMillis = delay, easing = Settle)
}
