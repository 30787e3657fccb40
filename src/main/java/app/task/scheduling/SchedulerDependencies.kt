/*
 * Bundles factories, repositories, a ConfigTask-to-Task mapper and a crash reporter into one
 * holder, so they can be passed together.
 */
package app.task.scheduling

import app.config.ConfigTask
import app.mapper.TaskMapper
import app.receiver.store.BootTimeTracker
import app.receiver.store.ReceiverSource
import app.receiver.store.StoreContract
import app.scheduling.Task
import app.settings.level.CrashReporter
import app.maps.metric.JobFactory
import app.task.trigger.TriggerFactory

/**
 * No parameter has a default, so every dependency must be supplied.
 */
class SchedulerDependencies(
    val triggerFactory: TriggerFactory,
    val jobFactory: JobFactory,
    val jobResultRepository: StoreContract,
    val dateTimeRepository: BootTimeTracker,
    val configRepository: ReceiverSource,
    val taskMapper: TaskMapper<ConfigTask, Task>,
    val crashReporter: CrashReporter
)
