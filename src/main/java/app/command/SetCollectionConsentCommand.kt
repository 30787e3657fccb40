/*
 * Saves the user's consent choice in the consent store and, when the config repository reports the
 * SDK enabled, asks the job scheduler to reschedule everything. The consent is parceled as one
 * int.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.task.scheduling.ParcelableTask
import app.device.ServiceLocator

/**
 * Stores the user's collection consent and reschedules all jobs if the SDK is enabled.
 */
data class SetCollectionConsentCommand(val consentGiven: Boolean) : ParcelableTask {
    override val persistent: Boolean = true

    override fun run() {
        d { "Set collection consent to ${consentGiven}" }
        // Consent is stored before the enabled check, so any reschedule runs after the new value
        // is saved; when the SDK is disabled, only the store changes.
        ServiceLocator.consentStore().setUserConsented(consentGiven)
        val isEnabled = ServiceLocator.getConfigRepository().isEnabled()
        d { "isSdkEnabled is ${isEnabled}" }
        if (isEnabled) {
            // Reschedule all jobs
            ServiceLocator.jobScheduler.rescheduleAll()
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (consentGiven) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SetCollectionConsentCommand> {
            override fun createFromParcel(source: Parcel): SetCollectionConsentCommand {
                return SetCollectionConsentCommand(
                        source.readInt() != 0)
            }

            override fun newArray(size: Int): Array<SetCollectionConsentCommand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
