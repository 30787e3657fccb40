/*
 * Checks that consent kept by ServiceLocator's store starts unset and persists in the consent
 * shared preferences, where a separately built ConsentStorage reads the same value.
 */
package app.storage

import android.content.Context
import app.device.SdkComponents
import app.device.ServiceLocator
import app.location.ConsentStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentStorageTest {

    /** Not consented until set; each setting reads back, also from the container's preferences anew. */
    @Test
    fun consentReadsBackEachTime() {
        val consent = ServiceLocator.consentStore()
        assertFalse(consent.hasUserConsented())
        val preferences = ServiceLocator.getApplication()
            .getSharedPreferences(SdkComponents.CONSENT_PREFERENCES, Context.MODE_PRIVATE)
        for (value in listOf(true, false)) {
            consent.setUserConsented(value)
            assertEquals(value, consent.hasUserConsented())
            // A new ConsentStorage over the same preferences agrees for both values, so the
            // setting lives in the preferences file, not in the store object.
            assertEquals(value, ConsentStorage(preferences).hasUserConsented())
        }
    }
}
