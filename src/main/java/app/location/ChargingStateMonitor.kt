/*
 * Tracks whether the device is plugged in. The value is seeded from the sticky battery broadcast
 * when the object is built, and the data source is notified only when a later update flips it.
 */
package app.location

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.sensor.SensorBase

class ChargingStateMonitor(
    val context: Context
) : SensorBase() {
    /**
     * Read once during construction; after that, only updateChargingState changes it.
     */
    var isCharging: Boolean = computeBatteryStatus(context)

    /**
     * Only a change of state notifies.
     */
    fun updateChargingState(charging: Boolean) {
        if (isCharging != charging) {
            isCharging = charging
            notifyDataSource()
        }
    }

    private fun computeBatteryStatus(context: Context): Boolean {
        val iFilter =
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)

        // Registering a null receiver does not subscribe to anything; it only returns the last
        // sticky battery intent, or null if there is none.
        val batteryStatus =
            context.registerReceiver(
                null,
                iFilter
            )

        return batteryStatus?.let {
            // A missing plug extra gives -1, and unplugged gives 0; both read as not charging.
            it.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0
        } ?: false
    }
}
