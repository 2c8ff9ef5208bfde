/*
 * Plays short sound effects without blocking the caller: play starts a daemon thread that takes
 * the Sfx's PCM samples from a shared cache, streams them through a new AudioTrack, waits, then
 * stops and releases it. The enabled flag gates play; init reads it from SharedPreferences once,
 * and setEnabled stores it. The cache is locked by synchronizing on it, so each Sfx is rendered at
 * most once.
 */
package net.ralrerex.wallet.android.ui

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import androidx.core.content.edit
import kotlin.concurrent.thread

/**
 * 交互音效：由 PCM 渲染 + AudioTrack 在后台线程播放，不会阻塞 UI。
 * 开关持久化为 SharedPreferences。
 */
internal object Sound {
  // 同一音色只渲染一次，渲染后在后台线程播放，不阻塞 UI。
  private val cache = HashMap<Sfx, ShortArray>()
  @Volatile private var enabled = true
  private var prefsLoaded = false

  fun init(ctx: Context) {
    // Later init calls keep the current flag, so a value already changed through setEnabled is not
    // replaced by a fresh read.
    if (prefsLoaded) return
    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      .getBoolean(KEY_SOUND, true).let { enabled = it }
    prefsLoaded = true
  }

  val isEnabled: Boolean get() = enabled

  fun setEnabled(ctx: Context, on: Boolean) {
    enabled = on
    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      .edit { putBoolean(KEY_SOUND, on) }
    if (on) play(Sfx.TOGGLE) // 反馈一下刚开启的声音
  }

  private fun pcm(sfx: Sfx): ShortArray =
    synchronized(cache) { cache.getOrPut(sfx) { renderPcm(sfx) } }

  fun play(sfx: Sfx) {
    if (!enabled) return
    thread(isDaemon = true) {
      var track: AudioTrack? = null
      try {
        val ss = pcm(sfx)
        if (ss.isEmpty()) return@thread
        // Samples are 16-bit, two bytes each: 4,800 samples need 9,600 bytes, and the buffer is
        // the larger of that and the platform minimum.
        val bytes = ss.size * 2
        val buf = maxOf(AudioTrack.getMinBufferSize(SR, AudioFormat.CHANNEL_OUT_MONO,
          AudioFormat.ENCODING_PCM_16BIT), bytes)
        track = AudioTrack.Builder()
          .setAudioAttributes(AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
          .setAudioFormat(AudioFormat.Builder()
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setSampleRate(SR)
            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
          .setBufferSizeInBytes(buf)
          .setTransferMode(AudioTrack.MODE_STREAM)
          .build()
        track.play()
        var i = 0
        // write may accept fewer samples than asked, so the loop advances by w and stops on zero
        // or a negative error code.
        while (i < ss.size) {
          val w = track.write(ss, i, ss.size - i)
          if (w <= 0) break
          i += w
        }
        // 等播放完再 release，避免截断末尾。
        runCatching { Thread.sleep(minOf(ss.size * 1000L / SR + 60, 1200L)) }
      } catch (e: Throwable) {
        // 静默：音频失败不影响主流程。
      } finally {
        runCatching { track?.stop() }
        runCatching { track?.release() }
      }
    }
  }
}
