package net.ralrerex.wallet.android.ui

/** 单个音：频率、起始时间、时长、音量，以及是否使用三角波。 */
data class Tone(
  val freq: Double,
  val at: Double,
  val dur: Double,
  val vol: Double,
  val triangle: Boolean = false,
)
