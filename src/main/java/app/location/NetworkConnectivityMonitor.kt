/*
 * Answers whether the network is connected, keeping the cached state on the NetworkStateChecker
 * that the repository is cast to. The data source is notified only when a broadcast changes that
 * state.
 */
package app.location

import android.net.NetworkInfo
import app.receiver.store.NetworkStateRepository
import app.sensor.SensorBase

class NetworkConnectivityMonitor(
    private val networkStateRepository: NetworkStateRepository
) :
    SensorBase() {
    fun isNetworkConnected(networkInfo: NetworkInfo? = null): Boolean {
        val repository = networkStateRepository as NetworkStateChecker
        // A passed NetworkInfo is checked directly without reading or writing the cache; otherwise
        // the cached value wins, and a null from checkConnected ends up as false.
        val connected = if (networkInfo != null) {
            repository.checkConnected(networkInfo)
        } else {
            repository.connected ?: repository.checkConnected(null)
        }
        return connected ?: false
    }

    /**
     * Caches the state of the broadcast's network, and notifies only when it changed.
     */
    fun updateNetworkState(networkInfo: NetworkInfo?) {
        val repository = networkStateRepository as NetworkStateChecker
        val connected = repository.checkConnected(networkInfo)
        // While the cache is still null, the first non-null result counts as a change and
        // notifies.
        if (repository.connected != connected) {
            repository.connected = connected
            notifyDataSource()
        }
    }
}
