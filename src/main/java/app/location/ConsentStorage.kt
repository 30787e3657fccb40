/*
 * Persists the user's data-collection consent as one boolean in shared preferences, reading as not
 * consented until setUserConsented has stored a value.
 */
package app.location

import android.content.SharedPreferences
import app.receiver.store.StoreFilter

class ConsentStorage(
    private val sharedPreferences: SharedPreferences,
) : StoreFilter {
    companion object {
        /**
         * Name of the stored preference; changing it makes earlier saved consent read as false.
         */
        private const val KEY_USER_CONSENTED_DATA_COLLECTION =
            "userHasConsentedToDatcollection"
    }

    override fun hasUserConsented(): Boolean {
        return sharedPreferences
            .getBoolean(
                KEY_USER_CONSENTED_DATA_COLLECTION,
                false
            )
    }

    /**
     * apply() queues the disk write without blocking the caller.
     */
    override fun setUserConsented(consent: Boolean) =
        sharedPreferences.edit()
            .putBoolean(
                KEY_USER_CONSENTED_DATA_COLLECTION,
                consent
            )
            .apply()
}
