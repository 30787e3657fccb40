package app

import android.os.Build

/** The platform the code runs on, by its API level. */
class Platform(val sdkInt: Int) {
    companion object {
        @JvmStatic
        fun current() = Platform(Build.VERSION.SDK_INT)
    }
}
