/*
 * Writes location warnings to the Android log under the tag Location.
 */
package app.location

import android.util.Log

fun lWarn(message: String) {
    Log.w("Location", message)
}
