/*
 * Converts a hex string in either letter case into bytes, two characters per byte.
 */
package app.device

import app.util.indices

object HexDecoder {

    fun decodeHex(hex: String): ByteArray {
        // Odd lengths are rejected, and an empty string yields an empty array.
        require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }

        val bytes = ByteArray(hex.length / 2)
        for (i in bytes.indices) {
            val leftDigit = hexDigit(hex[i * 2])
            val rightDigit = hexDigit(hex[i * 2 + 1])
            // The high digit is shifted four bits and added to the low digit, e.g. "1f" gives
            // 16+15 = 31.
            bytes[i] = ((leftDigit shl 4) + rightDigit).toByte()
        }
        return bytes
    }

    private fun hexDigit(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}
