/*
 * Holds one ByteCodec, exposed as base64Codec, in the form Cryptor's constructor takes.
 */
package app.crypto

class EncoderHolder(val base64Codec: ByteCodec)
