/*
 * Reports whether the screen is on, preferring the last state pushed through updateScreenState and
 * falling back to a live system query until one arrives.
 */
package app.location

import android.os.PowerManager
import android.view.Display
import android.view.WindowManager
import app.device.DeviceSdk
import app.sensor.SensorBase

class ScreenStateMonitor(
    private val deviceSdk: DeviceSdk,
    private val powerManager: PowerManager,
    private val windowManager: WindowManager
) :
    SensorBase() {
    private var cachedScreenOn: Boolean? = null

    fun updateScreenState(state: Boolean) {
        lWarn( "checkStateUpdated: $state")

        // The cache starts null, so the first update always notifies.
        if (cachedScreenOn != state) {
            cachedScreenOn = state
            lWarn( "State has changed to $state. Update data source")
            notifyDataSource()
        } else {
            lWarn( "State is the same. Do nothing")
        }
    }

    fun isScreenOn(): Boolean {
        val state = cachedScreenOn
        // Live query results are never cached, so each call repeats the query until
        // updateScreenState sets a value.
        return if (state != null) {
            state
        } else if (deviceSdk.isQOrLater()) {
            val state = windowManager.defaultDisplay.state
            // Any state other than off or unknown counts as on; for example, Display.STATE_DOZE
            // returns true.
            state != Display.STATE_OFF && state != Display.STATE_UNKNOWN
        } else {
            @Suppress("DEPRECATION")
            powerManager.isScreenOn
        }
    }
}
