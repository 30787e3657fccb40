/*
 * Declares a parcelable task that can run and flags persistence.
 */
package app.task.scheduling

import android.os.Parcelable

interface ParcelableTask : Parcelable {

    val persistent: Boolean

    fun run()
}
