/*
 * Counts activities that are started and not yet stopped, using lifecycle callbacks registered on
 * the application at construction. Listeners are notified when that count moves from zero to one
 * or from one to zero, and both transitions call the same onAppStateChanged with no argument. The
 * listener list is locked whenever it is used, so adding, removing and notifying do not
 * interleave. Each listener is called only when its shouldNotify returns true.
 */
package app.location

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.sensor.AppStateListener

/**Отслеживание состояния приложения (app) */
class ActivityLifecycleTracker(application: Application) {

    private var previousCount: Int = 0
    var activeCount: Int = 0
        private set
    private val listeners = ArrayList<Listener>()

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            // previousCount holds the value from before the step. The first start goes from 0 to 1
            // and notifies, while a second start goes from 1 to 2 and does not; stops mirror this
            // at 1 to 0.
            previousCount = activeCount
            activeCount++
            // приложение открыто
            if (activeCount == 1 && previousCount < 1) {
                synchronized(listeners) {
                    for (listener: Listener in listeners) {
                        // Every added listener must be an AppStateListener, otherwise this cast
                        // throws ClassCastException.
                        val appStateListener = listener as AppStateListener
                        if (appStateListener.shouldNotify()) {
                            appStateListener.onAppStateChanged()
                        }
                    }
                }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            previousCount = activeCount
            activeCount--
            // приложение закрыто
            if (activeCount == 0 && previousCount > 0) {
                synchronized(listeners) {
                    for (listener: Listener in listeners) {
                        val appStateListener = listener as AppStateListener
                        if (appStateListener.shouldNotify()) {
                            appStateListener.onAppStateChanged()
                        }
                    }
                }
            }
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    init { application.registerActivityLifecycleCallbacks(lifecycleCallbacks) }

    interface Listener

    fun addListener(listener: Listener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) listeners.add(listener)
        }
    }

    fun removeListener(listener: Listener) {
        synchronized(listeners) {
            if (listeners.contains(listener)) listeners.remove(listener)
        }
    }
}
