/*
 * Turns the SDK off by clearing the enabled flag in the config repository and stopping data
 * collection for the application. The command travels as a Parcelable whose parcel holds a single
 * marker int.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.task.scheduling.ParcelableTask
import app.sdk.core.DataCollector
import app.device.ServiceLocator

/**
 * When this command is run the SDK will stop running.
 */
object DisableSdkCommand : ParcelableTask {
    override val persistent: Boolean = false

    override fun run() {
        d { "Disable SDK" }
        ServiceLocator.getConfigRepository().setEnabled(false)
        DataCollector.stopCollection(ServiceLocator.getApplication())
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The marker 1 is the only data written, and it is what createFromParcel checks for.
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    @JvmField
    val CREATOR = object : Parcelable.Creator<DisableSdkCommand> {
        override fun createFromParcel(source: Parcel): DisableSdkCommand? {
            // A zero marker yields null instead of the singleton, and any other value returns the
            // one shared object.
            val initialized = source.readInt()
            if (initialized == 0) {
                return null
            } else {
                return DisableSdkCommand
            }
        }

        override fun newArray(size: Int): Array<DisableSdkCommand?> {
            return arrayOfNulls(size)
        }
    }
}
