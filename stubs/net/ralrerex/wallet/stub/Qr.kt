// Stand-in for the server's QR rendering: a payload drawn with zxing into rows of '1' (dark) / '0' (light).
package net.ralrerex.wallet.stub

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

object Qr {
    /** One String per row of the QR matrix for [text], '1' for a dark module. */
    fun rows(text: String): List<String> {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0)
        return (0 until m.height).map { y ->
            buildString { for (x in 0 until m.width) append(if (m[x, y]) '1' else '0') }
        }
    }
}
