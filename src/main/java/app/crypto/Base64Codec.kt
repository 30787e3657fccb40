/*
 * Implements ByteCodec with Android Base64 and the NO_WRAP flag, so each encoded value is one line
 * without line breaks.
 */
package app.crypto

import android.util.Base64

class Base64Codec : ByteCodec {
    override fun encode(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    override fun decode(data: String): ByteArray {
        return Base64.decode(data, Base64.NO_WRAP)
    }
}
