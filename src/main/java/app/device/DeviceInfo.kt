/*
 * Captures the device manufacturer and model from Build once, when constructed.
 */
package app.device

import android.os.Build
import app.receiver.api.ReceiverApi

class DeviceInfo (
val deviceSdk: DeviceSdk,
    var permissionChecker: ReceiverApi,
) {

    val manufacturer: String = Build.MANUFACTURER

    val model: String = Build.MODEL

}
