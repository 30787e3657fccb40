package app.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import app.receiver.api.ReceiverApi

/**
 * Asks the system whether this process holds a permission.
 */
class AndroidPermissionChecker(private val context: Context) : ReceiverApi {

    private fun isGranted(permission: String): Boolean =
        context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED

    /**
     * Either the coarse or the fine location permission.
     */
    fun hasLocationPermission(): Boolean =
        isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) || hasFineLocationPermission()

    fun hasFineLocationPermission(): Boolean = isGranted(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun hasPhoneStatePermission(): Boolean = isGranted(Manifest.permission.READ_PHONE_STATE)
}
