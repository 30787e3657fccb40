package task.binder

import android.os.IBinder
import app.sdk.core.task.job.JobResult
import app.sdk.core.task.job.JobResultCallback

/**
 * Helper class for holding IBinder for a given service.
 */
class BinderHolder {
    var binder: IBinder? = null

    /**
     * Returns null when no binder is set or the binder is not a JobResultCallback.
     */
    val callback: JobResultCallback<JobResult>?
        get() = binder as? JobResultCallback<JobResult>
}
