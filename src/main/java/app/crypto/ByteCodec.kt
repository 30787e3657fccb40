/*
 * Describes a two-way conversion between byte arrays and strings, implemented by Base64Codec.
 */
package app.crypto

interface ByteCodec {
    fun encode(bytes: ByteArray): String

    fun decode(data: String): ByteArray
}
