/*
 * Groups broadcast actions into receiver types, each with the lowest API level it needs;
 * CommonReceiver and MarshmallowReceiver split the types by minSdk at API 23.
 */
package app.broadcast

import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.TelephonyManager

/**
 * The broadcasts a receiver listens to, and the API level they need.
 */
enum class ReceiverType(val minSdk: Int, val actions: List<String>) {
    SCREEN(0, listOf(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF)),
    POWER(0, listOf(Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED)),
    /**
     * This is the only type with minSdk M, so MarshmallowReceiver takes just this one; the others
     * use 0, which every level passes.
     */
    CHARGING(Build.VERSION_CODES.M, listOf(BatteryManager.ACTION_CHARGING, BatteryManager.ACTION_DISCHARGING)),
    CONNECTIVITY(0, listOf(ConnectivityManager.CONNECTIVITY_ACTION)),
    WIFI_STATE(0, listOf(WifiManager.WIFI_STATE_CHANGED_ACTION)),
    CALL_STATE(0, listOf(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
}
