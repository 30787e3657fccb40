/*
 * Exposes the Play services version code constant from GoogleApiAvailabilityLight.
 */
package app.location

class SensorConfig {
    val playServicesVersionCode: Int = com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
}
