package app.receiver.api

/**
 * Answers the permission questions of the device-info readers.
 */
interface ReceiverApi {
    /**
     * True when the phone-state permission is held, so the lock on reading the device id is off.
     */
    fun hasPhoneStatePermission(): Boolean
}
