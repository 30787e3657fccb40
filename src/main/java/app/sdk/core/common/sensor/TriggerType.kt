package app.sdk.core.common.sensor

/**
 * The triggers the device-state sources can meet. The config names triggers by these constant
 * names.
 */
enum class TriggerType {
    SCREEN_ON, SCREEN_OFF,
    POWER_CONNECTED, POWER_DISCONNECTED,
    WIFI_CONNECTED, WIFI_DISCONNECTED,
    WIFI_ON, WIFI_OFF,
    ON_CALL, NOT_ON_CALL,
    APP_FOREGROUND, APP_BACKGROUND,
    LOCATION_HAS_IMPROVED, LOCATION_EXPIRED
}
