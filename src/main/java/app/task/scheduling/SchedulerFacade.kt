/*
 * Routes start, consent and stop requests either to JobSchedulerTaskExecutorService or, when the
 * config repository reports JobScheduler disabled, to TaskSdkService. The TaskSdkService path uses
 * startService with the matching command object. Each call reads the flag anew, so a config change
 * switches the path for later calls.
 */
package app.task.scheduling

import android.content.Context
import app.command.SetCollectionConsentCommand
import app.command.StartMonitoringCommand
import app.command.StopMonitoringCommand
import app.device.ServiceLocator
import app.sdk.data.task.JobSchedulerTaskExecutorService
import app.sdk.data.task.TaskSdkService

object SchedulerFacade {

    fun isJobSchedulerAvailable(): Boolean {
        // The choice rests only on the config flag, not on the device's API level.
        return ServiceLocator.getConfigRepository().isJobSchedulerEnabled()
    }

    /**
     * Start scheduling tasks flow - no consent flag.
     */
    fun start(context: Context) {
        if (isJobSchedulerAvailable()) {
            JobSchedulerTaskExecutorService.start(context)
        } else {
            // On API 26 and later, startService can throw IllegalStateException while the app is
            // in the background.
            context.startService(TaskSdkService.createIntent(context, StartMonitoringCommand()))
        }
    }

    /**
     * Start scheduling tasks flow with consent flag
     *
     * @param consentGiven the consent flag
     */
    fun startWithFlag(context: Context, consentGiven: Boolean) {
        if (isJobSchedulerAvailable()) {
            JobSchedulerTaskExecutorService.startWithConsent(context, consentGiven)
        } else {
            context.startService(TaskSdkService.createIntent(
                context, SetCollectionConsentCommand(consentGiven)))
        }
    }

    fun stop(context: Context) {
        if (isJobSchedulerAvailable()) {
            JobSchedulerTaskExecutorService.stop(context)
        } else {
            context.startService(TaskSdkService.createIntent(context, StopMonitoringCommand()))
        }
    }
}
