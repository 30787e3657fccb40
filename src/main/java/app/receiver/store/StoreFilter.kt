package app.receiver.store

/**
 * The user's consent to data collection; implemented by ConsentStorage.
 */
interface StoreFilter {

    fun hasUserConsented(): Boolean

    fun setUserConsented(consent: Boolean)
}
