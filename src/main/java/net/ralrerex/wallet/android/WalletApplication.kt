/*
 * Declares the app's Application subclass, which adds no behaviour of its own.
 */
package net.ralrerex.wallet.android

import android.app.Application

class WalletApplication : Application()
