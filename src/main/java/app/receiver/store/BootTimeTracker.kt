/*
 * Sets bootTime, -1 until then, to the current wall-clock millis and saves it under
 * device_boot_time.
 */
package app.receiver.store

import app.settings.storage.contract.StorageContract

class BootTimeTracker(
    private val keyValueRepository: StorageContract
) {
    var bootTime = -1L
    val currentTime get() = System.currentTimeMillis()

    fun storeBootTime() {
        bootTime = currentTime
        keyValueRepository.putLong("device_boot_time", bootTime)
    }
}
