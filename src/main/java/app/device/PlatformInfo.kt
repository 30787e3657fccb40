package app.device

/**
 * What the platform offers the SDK: JobScheduler exists from Android 5.0 (Lollipop).
 */
class PlatformInfo(private val deviceSdk: DeviceSdk) {

    fun supportsJobScheduler(): Boolean = deviceSdk.isLollipopOrLater()
}
