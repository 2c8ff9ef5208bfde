package net.ralrerex.wallet

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import net.ralrerex.wallet.stub.Release
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File
import java.net.URL

/** The server's newer release is offered, downloaded through DownloadManager, checked, installed. */
class UpdateTest : AppTest() {
    private val rel = Release.generated().also { st.release = it }
    private val dm get() = shadowOf(ctx.getSystemService(DownloadManager::class.java))
    private val app get() = shadowOf(ctx as Application)

    /** Plays the download service: waits for the app's request, then writes [bytes] and sets its state. */
    private fun serve(bytes: ByteArray?, got: Int, status: Int): File {
        rule.waitUntil(10_000) { dm.requestCount == 1 }
        val req = shadowOf(dm.getRequest(0))
        assertEquals(rel.info(stub.baseUrl).url, req.uri.toString())
        val f = File(req.destination.path!!)
        bytes?.let { f.writeBytes(it) }
        synchronized(ShadowDownloadManager::class.java) {
            req.totalSize = rel.sizeBytes
            req.bytesSoFar = got.toLong()
            req.status = status
        }
        return f
    }

    /** Dialog with version and size, progress, verified file handed to the installer through the FileProvider. */
    @Test fun newerReleaseIsDownloadedVerifiedAndInstalled() {
        launch()
        see("发现新版本 2.8.0")
        see("安装包 6 KB。下载后将校验完整性(SHA-256),校验不通过不会安装。")
        tap("立即更新")
        serve(null, 3072, DownloadManager.STATUS_RUNNING)
        see("50%")
        see("下载中…")
        val bytes = URL(rel.info(stub.baseUrl).url).readBytes()
        serve(bytes, bytes.size, DownloadManager.STATUS_SUCCESSFUL)
        gone("发现新版本 2.8.0")
        val i = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("content://net.ralrerex.wallet.fileprovider/ota/JNQJWallet-2.8.0.apk", i.data.toString())
        assertEquals("application/vnd.android.package-archive", i.type)
    }

    /** A download whose SHA-256 differs is deleted and refused; "稍后" then closes the dialog, no new download. */
    @Test fun badDigestIsRefusedAndLaterDismisses() {
        launch("alice")
        tap("立即更新")
        val f = serve(ByteArray(6144), 6144, DownloadManager.STATUS_SUCCESSFUL)
        see("安装包校验失败,已拒绝安装(可能被篡改或下载损坏)")
        assertFalse(f.exists())
        assertNull(app.nextStartedActivity)
        tap("稍后")
        gone("发现新版本 2.8.0")
        assertEquals(1, dm.requestCount)
    }
}
