/*
 * Passes a device ID time string to the device ID provider's saveDeviceId when run, and carries
 * that string as the only parcel content.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.task.scheduling.ParcelableTask
import app.device.ServiceLocator

/**
 * Saves the device ID time.
 */
data class SaveDeviceIdTimeCommand(val deviceIdTime: String) : ParcelableTask {
    override val persistent: Boolean = true

    override fun run() {
        ServiceLocator.getDeviceIdProvider().saveDeviceId(deviceIdTime)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceIdTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SaveDeviceIdTimeCommand> {
            override fun createFromParcel(source: Parcel): SaveDeviceIdTimeCommand {
                return SaveDeviceIdTimeCommand(
                    source.readString()!!)
            }

            override fun newArray(size: Int): Array<SaveDeviceIdTimeCommand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
