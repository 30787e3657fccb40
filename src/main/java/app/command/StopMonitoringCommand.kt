/*
 * Tears down monitoring: every running task and every scheduled task from the task repository is
 * unscheduled, stopped and cancelled in the executor. After that, all triggers are unregistered
 * and the monitoring service is stopped. The parcel holds a single marker int.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.task.scheduling.ParcelableTask
import app.device.ServiceLocator

/**
 * Stop any tasks related to monitoring.
 */
class StopMonitoringCommand : ParcelableTask {
    /**
     * Declared var, unlike the val in the other commands, so it can be reassigned; it starts as
     * false.
     */
    override var persistent: Boolean = false

    override fun run() {
        val scheduler = ServiceLocator.jobScheduler
        d { "Stop all monitoring" }

        for (task in scheduler.taskRepository.getRunningTasks()) {
            task.unschedule()
            scheduler.taskExecutor.stopTask(task)
            scheduler.taskExecutor.cancelTask(task)
            // Only running tasks are removed from the repository; scheduled tasks stay stored
            // after being cancelled.
            scheduler.taskRepository.deleteRunningTask(task)
        }
        for (task in scheduler.taskRepository.getScheduledTasks()) {
            task.unschedule()
            scheduler.taskExecutor.stopTask(task)
            scheduler.taskExecutor.cancelTask(task)
        }
        scheduler.triggerRegistry.unregisterAllTriggers()

        // Stop the monitoring service
        ServiceLocator.monitoringService.stop()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StopMonitoringCommand> {
            override fun createFromParcel(source: Parcel): StopMonitoringCommand? {
                // A zero marker returns null; otherwise a new instance is returned.
                val initialized = source.readInt()
                if (initialized == 0) {
                    return null
                } else {
                    return StopMonitoringCommand()
                }
            }

            override fun newArray(size: Int): Array<StopMonitoringCommand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
