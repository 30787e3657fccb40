/*
 * Answers minimum-API-level questions by comparing the running SDK_INT against fixed version
 * codes, and also exposes the release string and the SDK level.
 */
package app.device

import android.os.Build

class DeviceSdk {



    fun isJellyBeanMr1OrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
    }

    fun isJellyBeanMr2OrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
    }

    fun isLollipopOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    fun isMarshmallowOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    fun isNougatOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    fun isOreoOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    fun isQOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    /**
     * release and sdkInt are copied once at construction, whereas the check methods read SDK_INT
     * on each call.
     */
    val release: String = Build.VERSION.RELEASE

    val sdkInt: Int = Build.VERSION.SDK_INT

}
