/*
 * Starts a session through the session manager and then reschedules all jobs; monitoring is
 * started by a separate command. The parcel carries only a marker int.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.task.scheduling.ParcelableTask
import app.device.ServiceLocator

/**
 * Start the services for a session. Starting the Monitoring is not part of this command.
 */
class StartServicesCommand : ParcelableTask {
    override val persistent: Boolean = true

    override fun run() {
        // Start session
        ServiceLocator.sessionManager.start()

        // Reschedule all jobs
        ServiceLocator.jobScheduler.rescheduleAll()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StartServicesCommand> {
            override fun createFromParcel(source: Parcel): StartServicesCommand? {
                // A zero marker yields null, and any other value gives a new stateless instance.
                val initialized = source.readInt()
                if (initialized == 0) {
                    return null
                } else {
                    return StartServicesCommand()
                }
            }

            override fun newArray(size: Int): Array<StartServicesCommand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
