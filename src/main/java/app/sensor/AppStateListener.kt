package app.sensor

import app.location.ActivityLifecycleTracker

/**
 * The source of the app-in-front triggers. The tracker tells it when the app's first activity
 * starts and when its last one stops.
 */
class AppStateListener(private val tracker: ActivityLifecycleTracker) : SensorBase(),
    ActivityLifecycleTracker.Listener {

    init {
        tracker.addListener(this)
    }

    /**
     * A change is passed on only while a trigger listener is set.
     */
    fun shouldNotify(): Boolean = getListener() != null

    fun onAppStateChanged() {
        notifyDataSource()
    }

    /**
     * True while at least one activity of the app is started.
     */
    fun isInForeground(): Boolean = tracker.activeCount > 0
}
