/*
 * Holds one schedule's settings and run state as an immutable value. The mechanisms replace it
 * through copy, and it is passed across Android Parcels. A value of -1 marks a time as unset.
 * writeToParcel and createFromParcel must keep the same field order, with the type stored as its
 * enum name and each boolean stored as an int.
 */
package app.schedule

import android.os.Parcel
import android.os.Parcelable

data class Schedule(
    val scheduleType : ScheduleType = ScheduleType.ROLLING_WINDOW,
    val timeAddedInMillis : Long = -1L,
    val initialDelayInMillis : Long = 0L,
    val repeatPeriodInMillis : Long = 0L,
    val repeatCount : Int = 0,
    val startingExecutionTime : Long = -1L,
    val lastSuccessfulExecutionTime : Long = -1L,
    val scheduleExecutionTime : Long = -1L,
    val currentExecutionCount : Int = 0,
    val backoffEnabled : Boolean = false,
    val rescheduleForTriggers : Boolean = false,
    val manualExecution : Boolean = false,
    val consentRequired : Boolean = true,
) : Parcelable{

    /**
     * True only once a starting time of zero or more is set; the default of -1 counts as unset.
     */
    fun hasStartingExecutionTime() = startingExecutionTime > -1L

    companion object{
        /**
         * Uses every field default except manualExecution, which is set to true.
         */
        val DEFAULT = Schedule(manualExecution = true)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Schedule>{
            override fun createFromParcel(parcel: Parcel): Schedule {
                // Arguments are read by position, in the exact order writeToParcel writes them. A
                // null or unknown type name throws here.
                return Schedule(
                    ScheduleType.valueOf(parcel.readString()!!),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<out Schedule?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags : Int) {
        out.apply {
            writeString(scheduleType.name)
            writeLong(timeAddedInMillis)
            writeLong(initialDelayInMillis)
            writeLong(repeatPeriodInMillis)
            writeInt(repeatCount)
            writeLong(startingExecutionTime)
            writeLong(lastSuccessfulExecutionTime)
            writeLong(scheduleExecutionTime)
            writeInt(currentExecutionCount)
            // Each flag is written as 1 or 0, and reading treats any nonzero int as true.
            writeInt(if (backoffEnabled) 1 else 0)
            writeInt(if (rescheduleForTriggers) 1 else 0)
            writeInt(if (manualExecution) 1 else 0)
            writeInt(if (consentRequired) 1 else 0)
        }
    }
}
