/*
 * Asks the job scheduler to schedule its stored tasks when run. Its parcel holds only a marker
 * int, so each unparceled copy is a fresh instance with no state.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.task.scheduling.ParcelableTask
import app.device.ServiceLocator

/**
 * Schedule the stored tasks for monitoring.
 */
class StartMonitoringCommand : ParcelableTask {
    override val persistent: Boolean = true

    override fun run() {
        ServiceLocator.jobScheduler.scheduleStoredTasks()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StartMonitoringCommand> {
            override fun createFromParcel(source: Parcel): StartMonitoringCommand? {
                // A zero marker returns null rather than a command, although writeToParcel always
                // writes 1.
                val initialized = source.readInt()
                if (initialized == 0) {
                    return null
                } else {
                    return StartMonitoringCommand()
                }
            }

            override fun newArray(size: Int): Array<StartMonitoringCommand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
