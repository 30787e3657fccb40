/*
 * Builds a fresh JobResultBinder around the stored StoreValidator on every createBinder call.
 */
package task.binder

import android.os.IBinder
import app.receiver.store.StoreValidator

class BinderFactory(val taskInfoRepository: StoreValidator) {

    fun createBinder(): IBinder {
        return JobResultBinder(taskInfoRepository)
    }
}
