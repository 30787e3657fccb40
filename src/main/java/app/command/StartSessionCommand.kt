/*
 * Starts a session through the session manager, the same first step as StartServicesCommand but
 * without rescheduling jobs. The command holds no state and writes a single marker int.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.task.scheduling.ParcelableTask
import app.device.ServiceLocator

/**
 * Starts a session.
 */
class StartSessionCommand : ParcelableTask {
    override val persistent: Boolean = true

    override fun run() {
        ServiceLocator.sessionManager.start()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StartSessionCommand> {
            override fun createFromParcel(source: Parcel): StartSessionCommand? {
                // A zero marker returns null, and any other value gives a new instance.
                val initialized = source.readInt()
                if (initialized == 0) {
                    return null
                } else {
                    return StartSessionCommand()
                }
            }

            override fun newArray(size: Int): Array<StartSessionCommand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
