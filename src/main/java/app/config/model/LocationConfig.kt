package app.config.model

/**
 * When a location counts as fresh (its age) and as changed (its distance), and how often to update.
 */
data class LocationConfig(
    val freshnessTimeInMs: Long,
    val updateIntervalMs: Long,
    val distanceFreshnessInMeters: Long
)
