package meteor.test.and.grade.internet.connection.speed

import android.content.Context
import app.sdk.core.DataCollector

/**
 * The app's Application: keeps its context for [getContext] and starts the data-collection SDK
 * with the app's API secret in every process it runs in.
 */
class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        DataCollector.initialize(this, getString(R.string.sdk_api_secret))
    }

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getContext(): Context = appContext
    }
}
