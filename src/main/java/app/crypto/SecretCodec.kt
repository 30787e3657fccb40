/*
 * Turns an ApiSecrets value into one text token and back. encryptSecret makes a fresh key on each
 * call and encrypts each of the seven fields with Cryptor. It then encodes the key and the seven
 * ciphertexts with the codec and joins the eight parts with '&'. decryptSecret splits on '&', then
 * decodes and decrypts each part from the same slot. The slot order is key, second, third, first,
 * then fourth to seventh, and both methods must keep it.
 */
package app.crypto

import app.sdk.core.model.ApiSecrets
import app.settings.level.Severity
import app.logging.CrashReporter
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * Only encryptSecret uses crashReporter, to log its failures.
 */
class SecretCodec(private val encoder: ByteCodec, private val cryptor: Cryptor, private val crashReporter: CrashReporter) {
    private val charset: Charset = Charset.forName("UTF-8")

    /**
     * Returns null for the listed crypto exceptions; any other exception is rethrown after being
     * logged.
     */
    fun encryptSecret(apiSecret: ApiSecrets): String? {

        try {
            // One key is shared by all seven fields and stored in slot 0 of the token, so a token
            // holds everything needed to decrypt it.
            val key = cryptor.generateKey()

            // Each call gets its own random leading block and cipher IV, so equal fields still
            // give different ciphertexts.
            val encryptedSecond = cryptor.encrypt(key, apiSecret.second.toByteArray(charset))
            val encryptedThird = cryptor.encrypt(key, apiSecret.third.toByteArray(charset))
            val first = cryptor.encrypt(key, apiSecret.first.toByteArray(charset))
            val fourth = cryptor.encrypt(key, apiSecret.fourth.toByteArray(charset))
            val fifth = cryptor.encrypt(key, apiSecret.fifth.toByteArray(charset))
            val sixth = cryptor.encrypt(key, apiSecret.sixth.toByteArray(charset))
            val seventh = cryptor.encrypt(key, apiSecret.seventh.toByteArray(charset))

            val b64Key = encoder.encode(key)
            val b64Second = encoder.encode(encryptedSecond)
            val b64Third = encoder.encode(encryptedThird)
            val b64First = encoder.encode(first)
            val b64Fourth = encoder.encode(fourth)
            val b64Fifth = encoder.encode(fifth)
            val b64Sixth = encoder.encode(sixth)
            val b64Seventh = encoder.encode(seventh)

            // Example token: K&S2&S3&S1&S4&S5&S6&S7. The separator works because Base64 output
            // never contains '&'. Only %s is used, so the locale has no effect.
            return String.format(Locale.getDefault(), "%s&%s&%s&%s&%s&%s&%s&%s",
                b64Key,
                b64Second,
                b64Third,
                b64First,
                b64Fourth,
                b64Fifth,
                b64Sixth,
                b64Seventh
            )
        } catch (e: Exception) {

            // Every exception is logged before it is sorted into null or rethrow.
            crashReporter.log(Severity.IMPORTANT, "Error encrypting secret : $e")

            // Unlike decryptSecret's list, this one leaves out InvalidAlgorithmParameterException,
            // so that exception is rethrown here.
            if (e is NoSuchPaddingException ||
                e is NoSuchAlgorithmException ||
                e is InvalidKeyException ||
                e is BadPaddingException ||
                e is IllegalBlockSizeException) {
                return null
            }
            throw e
        }
    }

    /**
     * Only the number of parts is checked. "a&b&c&d&e&f&g&h" passes, and an empty string splits
     * into one part and fails.
     */
    fun isWellFormed(encryptedData: String): Boolean {
        val encryptedDataSplit = encryptedData.split("&").toTypedArray()
        return encryptedDataSplit.size == 8
    }

    fun decryptSecret(encryptedData: String): ApiSecrets? {
        try {
            // Fewer than eight parts makes indexing throw ArrayIndexOutOfBoundsException, which is
            // rethrown. Parts after the eighth are ignored.
            val encryptedDataSplit = encryptedData.split("&").toTypedArray()
            val b64Key = encryptedDataSplit[0]
            val b64Second = encryptedDataSplit[1]
            val b64Third = encryptedDataSplit[2]
            val b64First = encryptedDataSplit[3]
            val b64Fourth = encryptedDataSplit[4]
            val b64Fifth = encryptedDataSplit[5]
            val b64Sixth = encryptedDataSplit[6]
            val b64Seventh = encryptedDataSplit[7]

            // Decode errors from the codec, such as IllegalArgumentException from Android Base64,
            // are not in the null list and propagate.
            val key = encoder.decode(b64Key)
            val encryptedSecond = encoder.decode(b64Second)
            val encryptedThird = encoder.decode(b64Third)
            val first = encoder.decode(b64First)
            val fourth = encoder.decode(b64Fourth)
            val fifth = encoder.decode(b64Fifth)
            val sixth = encoder.decode(b64Sixth)
            val seventh = encoder.decode(b64Seventh)

            // The slots are read in the order encryptSecret wrote them, and every field uses the
            // key from slot 0.
            val secondArray = cryptor.decrypt(key, encryptedSecond)
            val thirdArray = cryptor.decrypt(key, encryptedThird)
            val firstArray = cryptor.decrypt(key, first)
            val fourthArray = cryptor.decrypt(key, fourth)
            val fifthArray = cryptor.decrypt(key, fifth)
            val sixthArray = cryptor.decrypt(key, sixth)
            val seventhArray = cryptor.decrypt(key, seventh)

            // Kotlin's String(ByteArray) decodes as UTF-8, the same charset encryptSecret encoded
            // with, so the text comes back unchanged.
            return ApiSecrets(
                first = String(firstArray),
                second = String(secondArray),
                third = String(thirdArray),
                fourth = String(fourthArray),
                fifth = String(fifthArray),
                sixth = String(sixthArray),
                seventh = String(seventhArray)
            )
        } catch (e: Exception) {
            // Failures in Cryptor's cipher setup or in its final decryption step give null instead
            // of propagating.
            if (e is NoSuchPaddingException ||
                e is NoSuchAlgorithmException ||
                e is InvalidKeyException ||
                e is BadPaddingException ||
                e is InvalidAlgorithmParameterException ||
                e is IllegalBlockSizeException) {
                return null
            }
            throw e
        }
    }
}
