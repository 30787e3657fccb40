/*
 * Turns an encrypted secrets string into an ApiSecrets model and saves it in the SettingsStore. If
 * the codec accepts the string's format, it decrypts it directly. Otherwise it unmasks an embedded
 * key, decrypts with the Cryptor and reads a JSON object that has "client" and "endpoints"
 * sections. The store is written only when a model was produced.
 */
package app.sdk.core

import app.crypto.Cryptor
import app.crypto.SecretCodec
import app.sdk.core.model.ApiSecrets
import app.receiver.store.SettingsStore
import org.json.JSONObject

class ApiSecretsLoader(
    val cryptor: Cryptor,
    val secretsCryptor: SecretCodec,
    val secureInfoRepository: SettingsStore
) {
    /**
     * Errors in Base64 decoding, decryption or JSON parsing are thrown to the caller, and so is
     * any missing JSON key, because getJSONObject and getString throw.
     */
    fun loadApiSecrets(encryptedApiSecrets: String) {
        var apiSecretsModel: ApiSecrets? = null
        if (secretsCryptor.isWellFormed(encryptedApiSecrets)) {
            apiSecretsModel = secretsCryptor.decryptSecret(encryptedApiSecrets)
        } else {

            // The stored key interleaves its bytes (even positions) with a XOR mask (odd positions)
            val maskedKey = cryptor.keyHolder.base64Codec
                .decode("j70UUkwW+JEfWjpZJRWun8WQxLBoXVAR67p+D5zddDDJnK7qE0RlUbiJ079tWcKEqN39xeKw9Zmq+k8svN97Og==")
            // Integer division drops a trailing odd byte: 9 decoded bytes give 4 data bytes and 4
            // mask bytes.
            val half = maskedKey.size / 2
            val keyData = ByteArray(half)
            val keyMask = ByteArray(half)
            for (index in 0 until half) {
                keyData[index] = maskedKey[index * 2]
                keyMask[index] = maskedKey[index * 2 + 1]
            }
            val xorKeyBytes = if (keyData.isNotEmpty() && keyMask.isNotEmpty()) {
                // Both arrays have length half, so this branch is not taken here. When half is 0,
                // both arrays are empty and the outer else gives an empty key.
                if (keyMask.size > keyData.size) {
                    ByteArray(0)
                } else {
                    val result = ByteArray(keyData.size)
                    keyData.forEachIndexed { index, _ ->
                        result[index] = (keyData[index].toInt() xor keyMask[index % keyMask.size].toInt()).toByte()
                    }
                    result
                }
            } else {
                ByteArray(0)
            }
            val xorKey = String(xorKeyBytes, Charsets.UTF_8)
            val decryptedData = String(
                cryptor.decrypt(cryptor.base64Codec.decode(xorKey), cryptor.base64Codec.decode(encryptedApiSecrets)),
                Charsets.UTF_8)
            val decryptedJson = JSONObject(decryptedData)
            val clientData = decryptedJson.getJSONObject("client")
            val endpointData = decryptedJson.getJSONObject("endpoints")
            apiSecretsModel = ApiSecrets(
                clientData.getString("hmac"),
                clientData.getString("id"),
                clientData.getString("secret"),
                clientData.getString("code"),
                clientData.getString("sentryUrl"),
                endpointData.getString("api"),
                endpointData.getString("data"))
        }

        // A malformed input is re-encrypted through the codec. A null model leaves this null and
        // skips the store update below.
        val newEncryptedApiSecrets = if (secretsCryptor.isWellFormed(encryptedApiSecrets)) {
            encryptedApiSecrets
        } else
            apiSecretsModel?.let { secretsCryptor.encryptSecret(it) }

        if (newEncryptedApiSecrets != null && apiSecretsModel != null) {
            val keyValueStore = secureInfoRepository.keyValueStore
            // The raw input is written only when it differs from the stored "sdk_secret", so
            // repeat calls with the same value skip the write.
            if (keyValueStore.getString("sdk_secret", null) != encryptedApiSecrets)
            keyValueStore.putString("sdk_secret", encryptedApiSecrets)
            secureInfoRepository.settingsModel = apiSecretsModel
        }

    }
}
