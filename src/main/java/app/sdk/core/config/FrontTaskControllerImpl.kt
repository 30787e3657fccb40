package app.sdk.core.config

import app.config.json.ConfigMapper
import app.config.model.ConfigMapResponse
import app.device.ServiceLocator
import app.location.SdkConfigRepository
import app.receiver.store.BootTimeTracker
import app.receiver.store.ReceiverSource
import app.scheduling.FrontTaskController
import app.sdk.core.LogUtils

/**
 * Applies the front config: saves it under "front", records when it was downloaded and hands its
 * tasks to the scheduler as pre-configured tasks.
 */
class FrontTaskControllerImpl(
    private val configMapper: ConfigMapper,
    override val configRepository: ReceiverSource,
    override val dateTimeRepository: BootTimeTracker
) : FrontTaskController {

    override fun getType(): String = "front"

    override fun isConfigured(): Boolean =
        (configRepository as SdkConfigRepository).loadConfig(getType()) != null

    override fun applyConfig(json: String, isDefault: Boolean) {
        val response = configMapper.parseConfig(json)
        if (response !is ConfigMapResponse.Success) {
            // Nothing is saved or recorded, so the next download tries again.
            LogUtils.logDebugMessage(null, "Config not applied: ${(response as ConfigMapResponse.ConfigError).reason}")
            return
        }
        val repository = configRepository as SdkConfigRepository
        repository.saveConfig(getType(), response)
        // ConfigDownloader reads this time under the type's key to download at most once a day.
        if (!isDefault) repository.keyValueStore.putLong(getType(), dateTimeRepository.currentTime)
        val tasks = response.configData.features.tasks ?: return
        val taskMapper = ServiceLocator.taskFactory.taskMapper
        ServiceLocator.jobScheduler.checkPreConfiguredTasks(tasks.map { taskMapper.map(it) })
    }
}
