/*
 * Each trigger pairs a data source with a condition lambda. The source is handed to Trigger, and
 * isMet runs the lambda, which reads the source's current state on every call, so a trigger keeps
 * no state of its own. Most types come in pairs on one source whose conditions negate each other,
 * such as SCREEN_ON and SCREEN_OFF. The two location types also ask the validator whether a
 * location is fresh.
 */
package app.task.trigger

import android.telephony.TelephonyManager
import app.location.ChargingStateMonitor
import app.location.ExpiringLocationListener
import app.location.LocationUpdateListener
import app.location.NetworkConnectivityMonitor
import app.location.ScreenStateMonitor
import app.location.TelephonyStateSensor
import app.location.WifiStateMonitor
import app.location.monitor.LocationValidator
import app.sdk.core.common.sensor.SensorBase
import app.sdk.core.common.sensor.TriggerType
import app.sensor.AppStateListener
import task.trigger.Trigger

/**
 * Makes the trigger of each type on the source that reports its state.
 */
class TriggerFactory(
    private val screenStateMonitor: ScreenStateMonitor,
    private val chargingStateMonitor: ChargingStateMonitor,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    private val wifiStateMonitor: WifiStateMonitor,
    private val telephonyStateSensor: TelephonyStateSensor,
    private val appStateListener: AppStateListener,
    private val locationUpdateListener: LocationUpdateListener,
    private val expiringLocationListener: ExpiringLocationListener,
    private val locationValidator: LocationValidator
) {
    /**
     * The when has no else branch, so it has to name every TriggerType, and a new type does not
     * compile until it gets a branch here.
     */
    fun createTrigger(type: TriggerType): Trigger = when (type) {
        TriggerType.SCREEN_ON -> SourceTrigger(type, screenStateMonitor) { screenStateMonitor.isScreenOn() }
        TriggerType.SCREEN_OFF -> SourceTrigger(type, screenStateMonitor) { !screenStateMonitor.isScreenOn() }
        TriggerType.POWER_CONNECTED -> SourceTrigger(type, chargingStateMonitor) { chargingStateMonitor.isCharging }
        TriggerType.POWER_DISCONNECTED -> SourceTrigger(type, chargingStateMonitor) { !chargingStateMonitor.isCharging }
        TriggerType.WIFI_CONNECTED ->
            SourceTrigger(type, networkConnectivityMonitor) { networkConnectivityMonitor.isNetworkConnected() }
        TriggerType.WIFI_DISCONNECTED ->
            SourceTrigger(type, networkConnectivityMonitor) { !networkConnectivityMonitor.isNetworkConnected() }
        TriggerType.WIFI_ON -> SourceTrigger(type, wifiStateMonitor) { wifiStateMonitor.isWifiEnabled() }
        TriggerType.WIFI_OFF -> SourceTrigger(type, wifiStateMonitor) { !wifiStateMonitor.isWifiEnabled() }
        // Ringing counts as on a call, as off-hook does.
        TriggerType.ON_CALL ->
            SourceTrigger(type, telephonyStateSensor) { telephonyStateSensor.state != TelephonyManager.EXTRA_STATE_IDLE }
        // Only the idle state counts, so this is met exactly when ON_CALL is not.
        TriggerType.NOT_ON_CALL ->
            SourceTrigger(type, telephonyStateSensor) { telephonyStateSensor.state == TelephonyManager.EXTRA_STATE_IDLE }
        TriggerType.APP_FOREGROUND -> SourceTrigger(type, appStateListener) { appStateListener.isInForeground() }
        TriggerType.APP_BACKGROUND -> SourceTrigger(type, appStateListener) { !appStateListener.isInForeground() }
        // The source is the location listener, but the state checked is whatever improvedLocation
        // holds at the moment isMet runs.
        TriggerType.LOCATION_HAS_IMPROVED -> SourceTrigger(type, locationUpdateListener) {
            locationValidator.isLocationFresh(locationUpdateListener.improvedLocation)
        }
        // The location is read from the listener's repository, not from the listener itself. The
        // trigger is met once the last known location fails the freshness check.
        TriggerType.LOCATION_EXPIRED -> SourceTrigger(type, expiringLocationListener) {
            !locationValidator.isLocationFresh(expiringLocationListener.locationRepository.lastLocation)
        }
    }

    /**
     * One class serves every type: the type and the lambda are fixed at creation, and isMet gives
     * whatever the lambda returns at the time of the call.
     */
    private class SourceTrigger(
        private val type: TriggerType,
        dataSource: SensorBase,
        private val met: () -> Boolean
    ) : Trigger(dataSource) {
        override fun isMet(): Boolean = met()

        override fun getTriggerType(): TriggerType = type
    }
}
