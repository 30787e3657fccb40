package app.config.model

/**
 * A location fix; timestamp is its time in milliseconds since the epoch.
 */
data class DeviceLocation(
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long
)
