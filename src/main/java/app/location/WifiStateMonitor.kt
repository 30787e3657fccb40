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
}
