/*
 * Pitch frequencies in hertz from octave 3 to octave 5, pinned to A4 = 440.
 */
package net.ralrerex.wallet.android.ui

/** Note frequencies (Hz). 音高词表. */
object Note {
    const val C3 = 130.81
    const val G3 = 196.00
    const val C4 = 261.63
    const val D4 = 293.66
    const val E4 = 329.63
    const val G4 = 392.00
    const val A4 = 440.00
    const val C5 = 523.25
    const val D5 = 587.33
    const val E5 = 659.25
    const val G5 = 783.99
    /**
     * One octave above A4, so the frequency doubles to 880.
     */
    const val A5 = 880.00
}
