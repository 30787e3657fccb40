/*
 * Checks the device-info readers against Robolectric's telephony and package shadows.
 * `TelephonyInfo` is built over a shadowed `TelephonyManager` whose IMEI, MEID and device id all
 * differ. `onSdk` sets `SDK_INT` only for the one read, so a single instance can be asked as if on
 * several versions. The local reporter records only the severity of each log, which the `AppInfo`
 * test counts. The last test covers hex decoding and byte formatting.
 */
package app.device

import android.Manifest
import android.app.Application
import android.content.ContextWrapper
import android.os.Build.VERSION_CODES.*
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.*
import app.permission.AndroidPermissionChecker
import app.sdk.core.device.reporting.ICrashReporter
import app.sdk.core.domain.telephony.TelephonySubscriptions
import app.settings.level.Severity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceInfoTest {
    /**
     * Only the severity of each log call is kept; messages and reports are dropped.
     */
    private val logged = ArrayList<Severity>()
    private val reporter = object : ICrashReporter {
        override fun log(logLevel: Severity, message: String?) { logged.add(logLevel) }
        override fun report(e: Throwable) {}
    }

    @Test
    fun telephonyGivesTheDeviceIdByPermissionVersionAndPhoneType() {
        val manager = app.getSystemService(TelephonyManager::class.java)
        val phone = shadowOf(manager)
        phone.setImei("imei")
        phone.setMeid("meid")
        phone.setDeviceId("id")
        val info = TelephonyInfo(DeviceSdk(), manager, AndroidPermissionChecker(app), TelephonySubscriptions(null), reporter)
        // Sets the phone type, then reads the id with `SDK_INT` set to `sdk` for that read only.
        fun id(sdk: Int, type: Int): String? {
            phone.setPhoneType(type)
            return onSdk(sdk) { info.getDeviceId() }
        }
        // Without `READ_PHONE_STATE` the id is null.
        assertNull(id(O, PHONE_TYPE_GSM))
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // On Q the id is null even with the permission granted.
        assertNull(id(Q, PHONE_TYPE_GSM))
        // On O, GSM gives the IMEI, CDMA the MEID and SIP the plain device id. On N, below O, GSM
        // also gives the plain device id.
        assertEquals(listOf("imei", "meid", "id", "id"),
            listOf(id(O, PHONE_TYPE_GSM), id(O, PHONE_TYPE_CDMA), id(O, PHONE_TYPE_SIP), id(N, PHONE_TYPE_GSM)))

        // Types 0 to 3 get names; any other type, such as 7, is shown as its number.
        assertEquals(listOf("None", "GSM", "CDMA", "SIP", "7"), listOf(0, 1, 2, 3, 7).map {
            phone.setPhoneType(it)
            info.getPhoneTypeName()
        })
        val none = TelephonyInfo(DeviceSdk(), null, AndroidPermissionChecker(app), TelephonySubscriptions(null), reporter)
        // With no `TelephonyManager`, the data state is -1 and the type name is the text `"null"`.
        assertEquals(listOf(-1, "null"), listOf(none.getDataState(), none.getPhoneTypeName()))
    }

    @Test
    fun appInfoGivesMinusOneWhenThePackageLookupFails() {
        assertEquals(app.applicationInfo.targetSdkVersion, AppInfo(app, reporter).targetSdkVersion)
        // A package name the package manager does not know makes the lookup fail.
        val missing = AppInfo(object : ContextWrapper(app) { override fun getPackageName() = "no.such.app" }, reporter)
        assertEquals(listOf(-1, -1), listOf(missing.versionCode, missing.targetSdkVersion))
        // Each failed value logs once at `STANDARD`, giving two entries.
        assertEquals(listOf(Severity.STANDARD, Severity.STANDARD), logged)
    }

    @Test
    fun hexDigitsOfEitherCaseDecodeAndOddOrForeignTextIsRefused() {
        // Each pair of digits becomes one signed byte, in either case. For example `"Ba"` is 0xBA
        // = 186, which as a byte is 186 − 256 = −70 = −0x46.
        assertArrayEquals(byteArrayOf(0, 0x7f, -1, 0x0a, -0x46), HexDecoder.decodeHex("007fFF0aBa"))
        // Odd length (`"abc"`) and a non-hex digit (`"0g"`) both throw.
        for (bad in listOf("abc", "0g")) assertThrows(IllegalArgumentException::class.java) { HexDecoder.decodeHex(bad) }
        // Each byte becomes two lowercase digits with zero padding: 10 gives `"0a"` and 255 gives
        // `"ff"`.
        assertEquals("000aff7f", listOf(0, 10, 255, 127).map { it.toUByte() }.joinToString("", transform = HEX_BYTE_FORMATTER))
    }
}
