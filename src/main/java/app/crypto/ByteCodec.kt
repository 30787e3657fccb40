package app.crypto

interface ByteCodec
