// Stand-in for the authenticator app and the server's 2FA check: RFC 6238 TOTP codes
// (HMAC-SHA1, 30 s step, 6 digits) over base32 secrets, verified with ±1 step of drift.
package net.ralrerex.wallet.stub

import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Totp {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
    private val random = SecureRandom()

    /** A fresh secret: 20 random bytes, base32 (32 characters). */
    fun newSecret(): String = ByteArray(20).also(random::nextBytes).let(::base32)

    /** The 6-digit code for [secret] at [timeMillis] (now by default). Tests use this to sign their 2FA steps. */
    fun code(secret: String, timeMillis: Long = System.currentTimeMillis()): String =
        codeAtStep(secret, timeMillis / 30_000)

    /** True when [code] matches the step of [timeMillis] or the one before or after it. */
    fun verify(secret: String?, code: String, timeMillis: Long = System.currentTimeMillis()): Boolean {
        if (secret.isNullOrEmpty() || !code.trim().matches(Regex("\\d{6}"))) return false
        val step = timeMillis / 30_000
        return (-1L..1L).any { codeAtStep(secret, step + it) == code.trim() }
    }

    fun codeAtStep(secret: String, step: Long): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(unbase32(secret), "HmacSHA1"))
        val h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array())
        val o = h[h.size - 1].toInt() and 0x0f
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return (bin % 1_000_000).toString().padStart(6, '0')
    }

    fun base32(bytes: ByteArray): String {
        val sb = StringBuilder()
        var buffer = 0
        var bits = 0
        for (b in bytes) {
            buffer = (buffer shl 8) or (b.toInt() and 0xff)
            bits += 8
            while (bits >= 5) {
                sb.append(ALPHABET[(buffer shr (bits - 5)) and 31])
                bits -= 5
            }
        }
        if (bits > 0) sb.append(ALPHABET[(buffer shl (5 - bits)) and 31])
        return sb.toString()
    }

    fun unbase32(s: String): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (ch in s.uppercase()) {
            if (ch == '=' || ch == ' ') continue
            val v = ALPHABET.indexOf(ch)
            require(v >= 0) { "not base32: $ch" }
            buffer = (buffer shl 5) or v
            bits += 5
            if (bits >= 8) {
                out.write((buffer shr (bits - 8)) and 0xff)
                bits -= 8
            }
        }
        return out.toByteArray()
    }
}
