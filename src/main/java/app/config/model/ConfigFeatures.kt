package app.config.model

/**
 * The sections of a config; each is null when the config leaves it out.
 */
data class ConfigFeatures(
    val background: BackgroundConfig?,
    val tasks: List<ConfigTask>?,
    val location: LocationConfig?,
    val logging: LoggingConfig?,
    val sdkConfig: SdkConfig?
)
