/*
 * Serves job progress over Binder: remote JobResultListener objects register through the
 * JobResultService stub, and each JobResultCallback event is fanned out to every registered
 * listener as a hand-built one-way transaction. Every method locks the listeners list, so
 * registration and broadcasts never interleave. Each broadcast writes the listener interface
 * token, then an optional string, then sends with no reply parcel; job ids are not sent.
 */
package task.binder

import android.os.IBinder
import android.os.Parcel
import app.sdk.core.common.scheduling.JobResultListener
import app.sdk.core.common.scheduling.JobResultService
import app.sdk.core.task.job.JobResult
import app.sdk.core.task.job.JobResultCallback
import app.receiver.store.StoreValidator
import java.util.concurrent.CopyOnWriteArrayList

class JobResultBinder(val taskInfoRepository: StoreValidator) : JobResultService.Stub(),
    JobResultCallback<JobResult> {
    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    override fun removeListener(listener: JobResultListener?) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    /**
     * Copy-on-write list, so each loop walks a snapshot; the lock on it still makes add and remove
     * wait until a broadcast ends.
     */
    var listeners = CopyOnWriteArrayList<JobResultListener?>()

    override fun onStarted(jobId: String) {
        synchronized(listeners) {
            for (listener in listeners) {
                if (listener != null) {
                    // One-way call to the remote listener, transaction 1 carries no payload
                    val parcel = Parcel.obtain()
                    // The finally recycles the parcel even if transact throws; the exception still
                    // leaves the loop, so listeners after it get no call.
                    try {
                        parcel.writeInterfaceToken(JobResultListener.DESCRIPTOR)
                        listener.asBinder().transact(JobResultListener.TRANSACTION_STARTED, parcel, null, IBinder.FLAG_ONEWAY)
                    } finally {
                        parcel.recycle()
                    }
                }
            }
        }
    }

    override fun onError(jobId: String, error: String) {
        synchronized(listeners) {
            for (listener in listeners) {
                if (listener != null) {
                    val parcel = Parcel.obtain()
                    try {
                        parcel.writeInterfaceToken(JobResultListener.DESCRIPTOR)
                        // Only the error text is written; jobId is not put in the parcel.
                        parcel.writeString(error)
                        listener.asBinder().transact(JobResultListener.TRANSACTION_ERROR, parcel, null, IBinder.FLAG_ONEWAY)
                    } finally {
                        parcel.recycle()
                    }
                }
            }
        }
    }

    override fun onResult(id: String, result: JobResult) {
        synchronized(listeners) {
            for (listener in listeners) {
                if (listener != null) {
                    // Serialized once per non-null listener, inside the loop.
                    val serializedResult = result.serialize()
                    val parcel = Parcel.obtain()
                    try {
                        parcel.writeInterfaceToken(JobResultListener.DESCRIPTOR)
                        parcel.writeString(serializedResult)
                        listener.asBinder().transact(JobResultListener.TRANSACTION_RESULT, parcel, null, IBinder.FLAG_ONEWAY)
                    } finally {
                        parcel.recycle()
                    }
                }
            }
        }
    }

    override fun onFinished(jobId: String, result: JobResult) {
        synchronized(listeners) {
            for (listener in listeners) {
                if (listener != null) {
                    // Same parcel layout as onResult, but sent as the finished transaction.
                    val serializedResult = result.serialize()
                    val parcel = Parcel.obtain()
                    try {
                        parcel.writeInterfaceToken(JobResultListener.DESCRIPTOR)
                        parcel.writeString(serializedResult)
                        listener.asBinder().transact(JobResultListener.TRANSACTION_FINISHED, parcel, null, IBinder.FLAG_ONEWAY)
                    } finally {
                        parcel.recycle()
                    }
                }
            }
        }
    }

    override fun addListener(listener: JobResultListener?) {
        synchronized(listeners) {
            // Null and already present listeners are dropped, so each listener is held once;
            // hasListener takes the same lock again, which is allowed because synchronized is
            // reentrant.
            if (listener != null && !hasListener(listener)) {
                listeners.add(listener)
            }
        }
    }

    fun hasListener(listener: JobResultListener?): Boolean {
        synchronized(listeners) {
            return listeners.contains(listener)
        }
    }
}
