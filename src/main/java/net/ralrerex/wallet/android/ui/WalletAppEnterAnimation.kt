/*
 * Suspends until the given Animatable reaches 1f, using Motion's base tween.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** 入场动画(420ms),尊重「减少动态效果」。 */
internal suspend fun enterAnimation(reduced: Boolean, enter: Animatable<Float, AnimationVector1D>) {
    // With reduced set, it returns at once and leaves the value unchanged.
    if (!reduced) enter.animateTo(1f, Motion.tween(Motion.Base))
}
