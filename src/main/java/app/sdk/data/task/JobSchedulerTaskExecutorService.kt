/*
 * Each public entry point of the companion builds one command and passes it to schedule, which
 * turns it into a Base64 string extra. The system later starts this service with that extra, and
 * onStartJob rebuilds the command with readCommand and runs it on ServiceLocator's executor.
 * Writing and reading must use the same extra key and the same Base64 flags, or readCommand finds
 * nothing or fails.
 */
package app.sdk.data.task

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Parcel
import android.os.PersistableBundle
import android.util.Base64
import app.command.SaveDeviceIdTimeCommand
import app.command.SetCollectionConsentCommand
import app.command.StartMonitoringCommand
import app.command.StopMonitoringCommand
import app.device.ServiceLocator
import app.task.scheduling.ParcelableTask

/**
 * Runs the SDK's commands through JobScheduler: each call schedules a job to run at once that
 * carries its command as a marshalled Parcel, and the job runs the command off the main thread.
 * The job id comes from the command's class, so a newer call replaces a pending one of its kind.
 */
class JobSchedulerTaskExecutorService : JobService() {

    /**
     * Returning true keeps the job open while the command runs on another thread, and jobFinished
     * below closes it. A missing extra gives false, which ends the job at once.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        val command = readCommand(params.extras) ?: return false
        ServiceLocator.execute(false) {
            try {
                command.run()
            } finally {
                // This sits in finally so the job is released even when the command throws.
                // Passing false asks for no retry.
                jobFinished(params, false)
            }
        }
        return true
    }

    /**
     * A persistent command stopped by the system is run again.
     */
    override fun onStopJob(params: JobParameters): Boolean = readCommand(params.extras)?.persistent == true

    companion object {
        private const val EXTRA_COMMAND = "command"

        @JvmStatic
        fun start(context: Context) = schedule(context, StartMonitoringCommand())

        @JvmStatic
        fun startWithConsent(context: Context, consentGiven: Boolean) =
            schedule(context, SetCollectionConsentCommand(consentGiven))

        @JvmStatic
        fun stop(context: Context) = stopMonitoring(context)

        @JvmStatic
        fun stopMonitoring(context: Context) = schedule(context, StopMonitoringCommand())

        @JvmStatic
        fun saveDeviceIdTime(context: Context, deviceIdTime: String) =
            schedule(context, SaveDeviceIdTimeCommand(deviceIdTime))

        /**
         * marshall copies the bytes out before the Parcel goes back to the pool. A deadline of 0
         * lets the job run without waiting on any constraint, and an unpersisted job does not
         * survive a reboot.
         */
        private fun schedule(context: Context, command: ParcelableTask) {
            val parcel = Parcel.obtain()
            val marshalled = try {
                parcel.writeParcelable(command, 0)
                parcel.marshall()
            } finally {
                parcel.recycle()
            }
            val extras = PersistableBundle()
            extras.putString(EXTRA_COMMAND, Base64.encodeToString(marshalled, Base64.NO_WRAP))
            val jobInfo = JobInfo.Builder(command.javaClass.name.hashCode(),
                ComponentName(context, JobSchedulerTaskExecutorService::class.java))
                .setOverrideDeadline(0)
                .setPersisted(false)
                .setExtras(extras)
                .build()
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(jobInfo)
        }

        /**
         * Returns null only when the extra is missing. unmarshall leaves the read position at the
         * end, so it is reset to 0 before the command is read.
         */
        private fun readCommand(extras: PersistableBundle): ParcelableTask? {
            val encoded = extras.getString(EXTRA_COMMAND) ?: return null
            val marshalled = Base64.decode(encoded, Base64.NO_WRAP)
            val parcel = Parcel.obtain()
            return try {
                parcel.unmarshall(marshalled, 0, marshalled.size)
                parcel.setDataPosition(0)
                parcel.readParcelable(ParcelableTask::class.java.classLoader)
            } finally {
                parcel.recycle()
            }
        }
    }
}
