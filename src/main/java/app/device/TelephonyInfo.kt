/*
 * Reads telephony details from an optional TelephonyManager and turns them into plain values:
 * null, -1 or a text form when the manager is absent. getDeviceId checks the phone-state
 * permission and SDK level, then picks an identifier by the name that getPhoneTypeName returns. A
 * SecurityException from reading the data state goes to the crash reporter and is not rethrown.
 */
package app.device

import android.annotation.SuppressLint
import android.telephony.TelephonyManager
import app.sdk.core.device.reporting.ICrashReporter
import app.settings.level.Severity
import app.receiver.api.ReceiverApi
import app.sdk.core.domain.telephony.TelephonySubscriptions

class TelephonyInfo(
    val deviceSdk: DeviceSdk,
    val telephonyManager: TelephonyManager?,
    val permissionChecker: ReceiverApi,
    val telephonySubscriptions: TelephonySubscriptions,
    val crashReporter: ICrashReporter
) {

  // -1 when there is no TelephonyManager or the data state cannot be read
  fun getDataState(): Int {
    return try {
      telephonyManager?.dataState ?: -1
    } catch (securityException: SecurityException) {
      // The failure is logged at IMPORTANT severity before the -1 fallback is returned.
      crashReporter.log(Severity.IMPORTANT, securityException.toString())
      -1
    }
  }

  @SuppressLint("MissingPermission", "NewApi", "HardwareIds")
  fun getDeviceId(): String? {
    // No identifier is read without the phone-state permission or on Android 10 and later. The
    // result is null in both cases.
    return if (!permissionChecker.hasPhoneStatePermission() || deviceSdk.isQOrLater()) {
      null
    } else if (deviceSdk.isOreoOrLater() && getPhoneTypeName() == "CDMA") {
      telephonyManager?.meid
    } else if (deviceSdk.isOreoOrLater() && getPhoneTypeName() == "GSM") {
      // Check IMEI when GSM
      telephonyManager?.imei
    } else {
      // Reached below Oreo, or on Oreo and later for phone types other than CDMA and GSM.
      telephonyManager?.deviceId
    }
  }

  fun getNetworkOperator(): String? {
    return telephonyManager?.networkOperator
  }

  fun getNetworkOperatorName(): String? {
    return telephonyManager?.networkOperatorName
  }

  fun getPhoneTypeName(): String {
    return when (telephonyManager?.phoneType) {
      TelephonyManager.PHONE_TYPE_CDMA -> "CDMA"
      TelephonyManager.PHONE_TYPE_GSM -> "GSM"
      TelephonyManager.PHONE_TYPE_SIP -> "SIP"
      TelephonyManager.PHONE_TYPE_NONE -> "None"
      else -> telephonyManager?.phoneType.toString()
    }
  }

  fun getSimOperator(): String? {
    return telephonyManager?.simOperator
  }
}
