package app.config.model

/**
 * The "background" section of a config; times are in milliseconds unless the name says otherwise.
 */
data class BackgroundConfig(
    val udpWifiEnabled: Boolean,
    val locationExpirationDurationMs: Long,
    val udpWifiDelay: Long,
    val speedOneshotEnabled: Boolean,
    val locationUpdateIntervalMs: Long,
    val speedCellPeriod: Long,
    val speedWifiEnabled: Boolean,
    val locationNumUpdates: Int,
    val corePeriodStandard: Long,
    val locationUpdateFastestIntervalMs: Long,
    val coreMaxPeriodCheckMs: Long,
    val corePeriodFaster: Long,
    val coreDelayFaster: Long,
    val fusedLocationProviderEnabled: Boolean,
    val speedCellEnabled: Boolean,
    val coreDelayFastest: Long,
    val udpWifiPeriod: Long,
    val crashreporterEnabled: Boolean,
    val udpCellEnabled: Boolean,
    val corePeriodSlower: Long,
    val udpCellPeriod: Long,
    val targetDtDeltaInterval: Long,
    val coreSessionEnabled: Boolean,
    val udpProbabilityPostSpeed: Long,
    val coreEnabled: Boolean,
    val coreDelaySlower: Long,
    val speedOneshotDelayMs: Long,
    val locationPowerBalancedProbability: Long,
    val speedWifiPeriod: Long,
    val coreDelayStandard: Long,
    val speedWifiDelay: Long,
    val speedCellDelay: Long,
    val videoProbabilityPostSpeed: Long,
    val corePeriodFastest: Long,
    val udpCellDelay: Long,
    val inCallEnabled: Boolean
)
