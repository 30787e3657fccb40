package app.crypto

class EncoderHolder(val base64: ByteCodec)
