/*
 * Keeps a telephony state string that starts at EXTRA_STATE_IDLE, so a first update to idle sends
 * no notification.
 */
package app.location

import android.telephony.TelephonyManager
import app.sensor.SensorBase

class TelephonyStateSensor : SensorBase() {
    var state: String = TelephonyManager.EXTRA_STATE_IDLE

    /**
     * Only a change of state notifies.
     */
    fun updateState(newState: String) {
        if (state != newState) {
            state = newState
            notifyDataSource()
        }
    }
}
