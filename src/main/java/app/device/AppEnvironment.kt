/*
 * Groups ten device, app and store dependencies into one immutable holder with no behaviour of its
 * own, so callers read whichever collaborator they need from its properties.
 */
package app.device

import app.location.DeviceIdProvider
import app.location.SensorConfig
import app.receiver.api.ReceiverApi
import app.receiver.store.BootTimeTracker
import app.receiver.store.ReceiverSource
import app.receiver.store.SettingsStore
import app.receiver.store.StoreCallbacks

/**
 * Every property is a read-only val, so the set of collaborators is fixed once constructed.
 */
class AppEnvironment (
    val deviceHardware: DeviceInfo,
    val telephony: TelephonyInfo,
    val parentApplication: AppInfo,
    val dateTimeRepository: BootTimeTracker,
    val installationInfoRepository: DeviceIdProvider,
    val configRepository: ReceiverSource,
    val secureInfoRepository: SettingsStore,
    val permissionChecker: ReceiverApi,
    val googlePlayRepository: SensorConfig,
    val locationRepository: StoreCallbacks
)
