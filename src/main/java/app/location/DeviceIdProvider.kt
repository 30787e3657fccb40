/*
 * Returns a persisted device identifier. On first use it builds one from the BootTimeTracker
 * current time, an underscore and eight random characters from 62 letters and digits, then stores
 * it under DEVICE_ID_TIME so later calls return the same value.
 */
package app.location

import app.receiver.store.BootTimeTracker
import app.settings.storage.contract.StorageContract
import java.util.Random

class DeviceIdProvider(private val repository: StorageContract,
                       private val dateTimeRepository: BootTimeTracker) {

    fun getDeviceId(): String {
        val receivedDeviceIdTime = repository.getString("DEVICE_ID_TIME", null)

        // A stored empty string counts as missing, so a new identifier is generated and overwrites
        // it.
        if (!receivedDeviceIdTime.isNullOrEmpty()) {
            return receivedDeviceIdTime
        }

        val currentTime = dateTimeRepository.currentTime
        val generatedDeviceIdTime = "${currentTime}_${generateRandomString()}"
        saveDeviceId(generatedDeviceIdTime)

        return generatedDeviceIdTime
    }

    fun saveDeviceId(generatedDeviceIdTime: String) {
        repository.putString("DEVICE_ID_TIME", generatedDeviceIdTime)
    }

    private fun generateRandomString(): String {
        val stringBuilder = StringBuilder(8)
        val allowedChar = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        val random = Random()

        for (index in 0 until 8) {
            stringBuilder.append(allowedChar[random.nextInt(allowedChar.length)])
        }

        return stringBuilder.toString()
    }
}
