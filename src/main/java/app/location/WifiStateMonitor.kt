package app.location

import app.receiver.store.NetworkStateRepository
import app.sensor.SensorBase

class WifiStateMonitor(
    private val networkStateRepository: NetworkStateRepository
) :
    SensorBase() {
    private var cachedWifiEnabled: Boolean? = null

    /**
     * The Wi-Fi state is read live on each call and never cached.
     */
    fun isWifiEnabled(): Boolean {
        return (networkStateRepository as NetworkStateChecker).wifiManager.isWifiEnabled
    }

    /**
     * Keeps the broadcast state only to tell a change from a repeat; the first report always
     * notifies.
     */
    fun updateWifiState(enabled: Boolean) {
        if (cachedWifiEnabled != enabled) {
            cachedWifiEnabled = enabled
            notifyDataSource()
        }
    }
}
