/*
 * Turns the SDK on and starts data collection only when consent has already been given; without
 * consent only the enabled flag changes. The command is passed around as a Parcelable carrying one
 * marker int.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.task.scheduling.ParcelableTask
import app.sdk.core.DataCollector
import app.device.ServiceLocator

/**
 * When this command is run the SDK is enabled and data collection starts if consent was given.
 */
object EnableSdkCommand : ParcelableTask {
    override val persistent: Boolean = false

    override fun run() {
        d { "Enable SDK" }
        // The flag is set before the consent check, so it is stored even when collection does not
        // start.
        ServiceLocator.getConfigRepository().setEnabled(true)
        if (DataCollector.isConsentGiven()) {
            d { "Consent given. Start data collection." }
            DataCollector.startCollection(ServiceLocator.getApplication())
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    @JvmField
    val CREATOR = object : Parcelable.Creator<EnableSdkCommand> {
        override fun createFromParcel(source: Parcel): EnableSdkCommand? {
            // A zero marker gives null, and any other value returns the singleton.
            val initialized = source.readInt()
            if (initialized == 0) {
                return null
            } else {
                return EnableSdkCommand
            }
        }

        override fun newArray(size: Int): Array<EnableSdkCommand?> {
            return arrayOfNulls(size)
        }
    }
}
