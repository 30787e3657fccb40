package app.mapper

import app.broadcast.ReceiverType
import app.sdk.core.common.sensor.TriggerType

/**
 * The receiver type whose broadcasts change a trigger's source. Triggers whose sources hear no
 * broadcast (app state, location) have none.
 */
class ReceiverTypeMapperBase {
    fun map(triggerType: TriggerType): ReceiverType? = when (triggerType) {
        TriggerType.SCREEN_ON, TriggerType.SCREEN_OFF -> ReceiverType.SCREEN
        TriggerType.POWER_CONNECTED, TriggerType.POWER_DISCONNECTED -> ReceiverType.POWER
        TriggerType.WIFI_CONNECTED, TriggerType.WIFI_DISCONNECTED -> ReceiverType.CONNECTIVITY
        TriggerType.WIFI_ON, TriggerType.WIFI_OFF -> ReceiverType.WIFI_STATE
        TriggerType.ON_CALL, TriggerType.NOT_ON_CALL -> ReceiverType.CALL_STATE
        TriggerType.APP_FOREGROUND, TriggerType.APP_BACKGROUND,
        TriggerType.LOCATION_HAS_IMPROVED, TriggerType.LOCATION_EXPIRED -> null
    }
}
