/*
 * Routes system broadcasts to the device-state sources held by a ReceiverFactory. intentFilter
 * collects the actions of the configured receiver types, and after registration with that filter
 * onReceive turns each action into one update call on the matching source. The default types are
 * those below API 23 by minSdk. MarshmallowReceiver takes the rest, and ReceiverFactory.create
 * makes a receiver for a single type. Actions with no branch are ignored.
 */
package app.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.TelephonyManager

/**
 * Listens to the broadcasts of its receiver types and tells the source of each. By default it
 * takes every type that runs on any API level.
 */
open class CommonReceiver(
    private val sources: ReceiverFactory,
    private val types: List<ReceiverType> = ReceiverType.entries.filter { it.minSdk < Build.VERSION_CODES.M }
) : BroadcastReceiver(), ReceiverIntentProvider {

    override fun intentFilter(): IntentFilter {
        val filter = IntentFilter()
        // With an empty type list the filter has no actions, so a receiver registered with it gets
        // no broadcasts.
        types.forEach { type -> type.actions.forEach { filter.addAction(it) } }
        return filter
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The when has no else branch, so an action not listed here does nothing.
        when (intent.action) {
            Intent.ACTION_SCREEN_ON -> sources.screenStateMonitor.updateScreenState(true)
            Intent.ACTION_SCREEN_OFF -> sources.screenStateMonitor.updateScreenState(false)
            // The plug broadcasts and the API 23 charging broadcasts set the same flag, so a
            // device registered for both types can report true twice for one plug-in.
            Intent.ACTION_POWER_CONNECTED, BatteryManager.ACTION_CHARGING ->
                sources.chargingStateMonitor.updateChargingState(true)
            Intent.ACTION_POWER_DISCONNECTED, BatteryManager.ACTION_DISCHARGING ->
                sources.chargingStateMonitor.updateChargingState(false)
            ConnectivityManager.CONNECTIVITY_ACTION -> {
                @Suppress("DEPRECATION")
                val networkInfo: NetworkInfo? = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO)
                sources.networkConnectivityMonitor.updateNetworkState(networkInfo)
            }
            WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                // The passing states ENABLING and DISABLING are not reported.
                when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    WifiManager.WIFI_STATE_ENABLED -> sources.wifiStateMonitor.updateWifiState(true)
                    WifiManager.WIFI_STATE_DISABLED -> sources.wifiStateMonitor.updateWifiState(false)
                }
            }
            TelephonyManager.ACTION_PHONE_STATE_CHANGED ->
                intent.getStringExtra(TelephonyManager.EXTRA_STATE)?.let {
                    sources.telephonyStateSensor.updateState(it)
                }
        }
    }
}
