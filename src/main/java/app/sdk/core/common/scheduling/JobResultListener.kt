package app.sdk.core.common.scheduling

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/**
 * Binder interface of a listener in another process that hears of job results. The transaction
 * codes are those JobResultBinder sends: 1 started, 3 finished, 4 result, 5 error; each is one-way
 * and, after the interface token, carries the serialized result or the error text (started carries
 * nothing).
 */
interface JobResultListener : IInterface {

    fun onStarted()

    fun onFinished(result: String?)

    fun onResult(result: String?)

    fun onError(error: String?)

    abstract class Stub : Binder(), JobResultListener {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code == INTERFACE_TRANSACTION) {
                reply?.writeString(DESCRIPTOR)
                return true
            }
            if (code != TRANSACTION_STARTED && code != TRANSACTION_FINISHED
                && code != TRANSACTION_RESULT && code != TRANSACTION_ERROR) {
                return super.onTransact(code, data, reply, flags)
            }
            data.enforceInterface(DESCRIPTOR)
            when (code) {
                TRANSACTION_STARTED -> onStarted()
                TRANSACTION_FINISHED -> onFinished(data.readString())
                TRANSACTION_RESULT -> onResult(data.readString())
                else -> onError(data.readString())
            }
            return true
        }

        companion object {
            /**
             * The local listener when [binder] lives in this process, otherwise a proxy that
             * sends each call to it.
             */
            @JvmStatic
            fun asInterface(binder: IBinder?): JobResultListener? {
                if (binder == null) return null
                val local = binder.queryLocalInterface(DESCRIPTOR)
                return local as? JobResultListener ?: Proxy(binder)
            }
        }

        private class Proxy(private val remote: IBinder) : JobResultListener {
            override fun asBinder(): IBinder = remote

            // Each transaction brings a new proxy for the same remote binder; equal proxies let
            // the listener list find a listener again to skip or remove it.
            override fun equals(other: Any?) = other is Proxy && other.remote == remote

            override fun hashCode() = remote.hashCode()

            override fun onStarted() = send(TRANSACTION_STARTED, null, false)

            override fun onFinished(result: String?) = send(TRANSACTION_FINISHED, result, true)

            override fun onResult(result: String?) = send(TRANSACTION_RESULT, result, true)

            override fun onError(error: String?) = send(TRANSACTION_ERROR, error, true)

            private fun send(code: Int, text: String?, withText: Boolean) {
                val data = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    if (withText) data.writeString(text)
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
                } finally {
                    data.recycle()
                }
            }
        }
    }

    companion object {
        const val DESCRIPTOR = "app.sdk.core.common.scheduling.JobResultListener"
        const val TRANSACTION_STARTED = 1
        const val TRANSACTION_FINISHED = 3
        const val TRANSACTION_RESULT = 4
        const val TRANSACTION_ERROR = 5
    }
}
