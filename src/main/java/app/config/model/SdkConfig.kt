package app.config.model

/**
 * The "sdk_config" section: whether the current SDK and the new (JobScheduler) SDK are on.
 */
data class SdkConfig(
    val currentSdkEnabled: Boolean,
    val newSdkEnabled: Boolean
)
