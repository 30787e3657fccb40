package app.command

import android.util.Log

/**
 * Writes the message [message] builds to the debug log of the commands.
 */
inline fun d(message: () -> String) {
    Log.d("Command", message())
}
