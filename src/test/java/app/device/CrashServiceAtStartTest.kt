/*
 * Starts the SDK the way its background process would, then checks that the crash service comes on
 * and tags events with the device id. The process list is faked so the current pid carries the
 * `":background_collection_sdk"` name. The secret is encrypted with the loader's own cryptor. The
 * api endpoints point at a local port where no config server answers.
 */
package app.device

import android.app.ActivityManager
import android.os.Process
import app.sdk.core.DataCollector
import app.sdk.core.model.ApiSecrets
import io.sentry.Sentry
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashServiceAtStartTest {

    @Test
    fun theBackgroundStartTurnsTheCrashServiceOnWithTheSecretsKey() {
        // A secret whose crash-service key is a DSN whose events go nowhere; no config server answers
        val secret = ServiceLocator.apiSecretsLoader().secretsCryptor.encryptSecret(ApiSecrets("h", "id", "s", "c",
            "noop://key@localhost/1?async=false", "http://127.0.0.1:1", "http://127.0.0.1:1/d"))!!
        shadowOf(app.getSystemService(ActivityManager::class.java)!!).setProcesses(listOf(ActivityManager
            .RunningAppProcessInfo("${app.packageName}:background_collection_sdk", Process.myPid(), null)))
        DataCollector.initialize(app, secret)
        repeat(2) { drain() } // the start, then the session it queued
        assertTrue(Sentry.isInitialized())
        // The device id tag matches what `getDeviceId` returns.
        assertEquals(DataCollector.getDeviceId(), Sentry.getContext().tags["device_id_time"])
    }
}
