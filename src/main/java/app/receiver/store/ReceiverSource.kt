package app.receiver.store

import app.config.model.ConfigData

/**
 * What callers ask of the config repository (SdkConfigRepository).
 */
interface ReceiverSource {
    val backConfig: ConfigData?

    fun isJobSchedulerEnabled(): Boolean
}
