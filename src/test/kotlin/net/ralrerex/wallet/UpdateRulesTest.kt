/*
 * Tests the pure update helpers without an activity or the stub.
 */
package net.ralrerex.wallet

import net.ralrerex.wallet.android.ApkUpdater
import org.junit.Assert.assertEquals
import org.junit.Test

/** Version codes, the update decision and the size text behind the update dialog. */
class UpdateRulesTest {
    @Test fun versionCodesAndUpdateDecision() {
        // A code is major·10000 + minor·100 + patch; a leading space and "v" are ignored, and text
        // that can't be parsed gives 0. Only a strictly higher code counts as newer, and isNewer
        // also needs a non-empty url.
        assertEquals(listOf(20700, 21003, 10200, 0), listOf("2.7.0", " v2.10.3", "1.2", "x").map(Updater::code))
        assertEquals(listOf(true, false, false, false),
            listOf("2.8.0", "2.7", "2.6.9", "").map { Updater.hasUpdate("2.7.0", it) })
        assertEquals(listOf(true, false, false, false), listOf(
            AndroidRelease("2.7.1", "u"), AndroidRelease("2.8.0", ""), AndroidRelease("2.7.0", "u"), null,
        ).map(ApkUpdater::isNewer))
    }

    @Test fun sizeText() {
        assertEquals(listOf("—", "6 KB", "1023 KB", "1.5 MB"),
            listOf(0L, 6144L, 1048575L, 1572864L).map(Updater::sizeText))
    }
}
