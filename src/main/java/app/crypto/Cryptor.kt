/*
 * Wraps AES in CBC mode with PKCS7 padding. generateKey makes a random 256-bit key. encrypt turns
 * clear bytes into ciphertext whose first 16-byte block can be thrown away. decrypt drops that
 * block and recovers the clear bytes with the same key. What encrypt returns is exactly what
 * decrypt expects, so the two work only as a pair.
 */
package app.crypto

import java.nio.charset.Charset
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class Cryptor(val base64Codec: ByteCodec, val keyHolder: EncoderHolder) {

    private val charset = Charset.forName("UTF-8")

    /**
     * Returns the 32 raw bytes of a fresh AES key, and throws if no AES key generator is
     * available.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun generateKey(): ByteArray {
        val secureRandom = SecureRandom()
        val keyGenerator = KeyGenerator.getInstance("AES")
        keyGenerator.init(256, secureRandom)
        val key = keyGenerator.generateKey()
        return key.encoded
    }

    // The random block is prepended to the plaintext; decrypt() uses the first
    // ciphertext block as IV, so only the original clear data comes back.
    @Throws(Exception::class)
    fun encrypt(encryptionKey: ByteArray, clear: ByteArray): ByteArray {
        val ivData = ByteArray(16)
        val secureRandom = SecureRandom()
        secureRandom.nextBytes(ivData)

        val key = SecretKeySpec(encryptionKey, "AES/CBC/PKCS7Padding")
        val c = Cipher.getInstance("AES/CBC/PKCS7Padding")
        // No IV is passed, so the cipher makes its own random IV and does not keep it; the extra
        // leading block is what lets decrypt work without that IV.
        c.init(Cipher.ENCRYPT_MODE, key, secureRandom)

        // Example: 5 clear bytes give 21 bytes to encrypt, and padding brings the output to 32
        // bytes.
        val dataToEncrypt = ByteArray(ivData.size + clear.size)
        System.arraycopy(ivData, 0, dataToEncrypt, 0, ivData.size)
        System.arraycopy(clear, 0, dataToEncrypt, ivData.size, clear.size)

        return c.doFinal(dataToEncrypt)
    }

    @Throws(Exception::class)
    fun decrypt(decryptionKey: ByteArray, encrypted: ByteArray): ByteArray {
        // An input shorter than 16 bytes makes copyOfRange throw IndexOutOfBoundsException.
        val iv = encrypted.copyOfRange(0, 16)
        val encData = encrypted.copyOfRange(16, encrypted.size)
        val ivSpec = IvParameterSpec(iv)
        val sks = SecretKeySpec(decryptionKey, "AES")
        val c = Cipher.getInstance("AES/CBC/PKCS7Padding")
        // A key that is not 16, 24 or 32 bytes long fails here with InvalidKeyException.
        c.init(Cipher.DECRYPT_MODE, sks, ivSpec)

        return c.doFinal(encData)
    }
}
