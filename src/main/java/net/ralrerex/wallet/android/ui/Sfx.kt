package net.ralrerex.wallet.android.ui

/** 音效类型。 */
enum class Sfx { TAP, NAV, OPEN, CLOSE, TOGGLE, SUCCESS, MONEY, ERROR, NOTIFY }
