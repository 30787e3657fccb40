package app.domain.model

/**
 * The device's location settings: whether location is on, whether the network provider may be
 * used, and whether high accuracy (GPS) may be used.
 */
data class LocationSettings(
    val locationEnabled: Boolean,
    val networkLocationEnabled: Boolean,
    val useHighAccuracy: Boolean
)
