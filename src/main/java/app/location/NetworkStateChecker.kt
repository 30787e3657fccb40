/*
 * Decides whether the device is on Wi-Fi, reading the connectivity services in the way its SDK
 * level allows. A null result means no answer could be read.
 */
package app.location

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import app.device.DeviceSdk
import app.receiver.store.StoreObserver

class NetworkStateChecker(private val deviceSdk: DeviceSdk,
                          val wifiManager: WifiManager,
                          private val connectivityManager: ConnectivityManager) : StoreObserver {

    var connected: Boolean? = null

    @SuppressLint("NewApi")
    fun checkConnected(updatedNetworkInfo: NetworkInfo?): Boolean? {
        var result: Boolean? = null
        // From Android Q onward the passed NetworkInfo is ignored and the active network's
        // capabilities are checked for Wi-Fi; missing capabilities leave the result null.
        if (deviceSdk.isQOrLater()) {
            //на новых версиях API используется NetworkCapabilities вместо NetworkInfo
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            if (capabilities != null) {
                result = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            }
        } else {
            val networkInfo = updatedNetworkInfo ?: connectivityManager.activeNetworkInfo
            val isConnected = networkInfo?.isConnected == true

            // Before Q the result is never null: a missing NetworkInfo, another network type, or a
            // disconnected Wi-Fi network all give false.
            result = networkInfo?.type == ConnectivityManager.TYPE_WIFI && isConnected
        }
        return result
    }

}
