package app.scheduling

import app.receiver.store.BootTimeTracker
import app.receiver.store.ReceiverSource

/**
 * Applies a config of one type ([getType]) and says whether one is stored; ConfigDownloader reads
 * the time of the last download under the type's key of [configRepository].
 */
interface TaskControllerBase {
    val configRepository: ReceiverSource

    val dateTimeRepository: BootTimeTracker

    fun getType(): String

    fun isConfigured(): Boolean

    /**
     * [isDefault] is true for a config that was not downloaded: it is applied, but no download
     * time is recorded for it.
     */
    fun applyConfig(json: String, isDefault: Boolean)
}

typealias FrontTaskController = TaskControllerBase
