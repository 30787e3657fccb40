package app.broadcast

import android.content.BroadcastReceiver
import app.location.ChargingStateMonitor
import app.location.NetworkConnectivityMonitor
import app.location.ScreenStateMonitor
import app.location.TelephonyStateSensor
import app.location.WifiStateMonitor

/**
 * Makes the receiver of one type; its receivers tell these sources of their broadcasts.
 */
class ReceiverFactory(
    val screenStateMonitor: ScreenStateMonitor,
    val chargingStateMonitor: ChargingStateMonitor,
    val networkConnectivityMonitor: NetworkConnectivityMonitor,
    val wifiStateMonitor: WifiStateMonitor,
    val telephonyStateSensor: TelephonyStateSensor
) {
    fun create(receiverType: ReceiverType): BroadcastReceiver = CommonReceiver(this, listOf(receiverType))
}
