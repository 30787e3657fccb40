/*
 * Lets another process add and remove a JobResultListener over Binder. A caller gets a Proxy from
 * asInterface when the binder is remote. The Proxy writes the interface token and the listener's
 * binder, sends a blocking transaction, and rethrows any exception written into the reply. On the
 * receiving side, Stub.onTransact checks the token, turns the binder back into a listener through
 * JobResultListener.Stub.asInterface, and calls the subclass's addListener or removeListener.
 */
package app.sdk.core.common.scheduling

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/**
 * Binder interface through which another process adds and removes its [JobResultListener].
 */
interface JobResultService : IInterface {

    fun addListener(listener: JobResultListener?)

    fun removeListener(listener: JobResultListener?)

    abstract class Stub : Binder(), JobResultService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            when (code) {
                INTERFACE_TRANSACTION -> {
                    reply?.writeString(DESCRIPTOR)
                    return true
                }
                TRANSACTION_ADD_LISTENER, TRANSACTION_REMOVE_LISTENER -> {
                    data.enforceInterface(DESCRIPTOR)
                    // A null binder gives a null listener. A remote binder gives a new Proxy, and
                    // because that Proxy is equal by binder, removeListener can match the listener
                    // that was added earlier.
                    val listener = JobResultListener.Stub.asInterface(data.readStrongBinder())
                    if (code == TRANSACTION_ADD_LISTENER) addListener(listener) else removeListener(listener)
                    // Writing no exception lets the caller's readException return without
                    // throwing.
                    reply?.writeNoException()
                    return true
                }
            }
            return super.onTransact(code, data, reply, flags)
        }

        companion object {
            /**
             * The local service when [binder] lives in this process, otherwise a proxy that sends
             * each call to it.
             */
            @JvmStatic
            fun asInterface(binder: IBinder?): JobResultService? {
                if (binder == null) return null
                val local = binder.queryLocalInterface(DESCRIPTOR)
                return local as? JobResultService ?: Proxy(binder)
            }
        }

        private class Proxy(private val remote: IBinder) : JobResultService {
            override fun asBinder(): IBinder = remote

            override fun addListener(listener: JobResultListener?) = send(TRANSACTION_ADD_LISTENER, listener)

            override fun removeListener(listener: JobResultListener?) = send(TRANSACTION_REMOVE_LISTENER, listener)

            private fun send(code: Int, listener: JobResultListener?) {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeStrongBinder(listener?.asBinder())
                    // Flags of 0 make the call two-way, so it blocks until the other side's
                    // onTransact has run and filled the reply.
                    remote.transact(code, data, reply, 0)
                    reply.readException()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
        }
    }

    companion object {
        const val DESCRIPTOR = "app.sdk.core.common.scheduling.JobResultService"
        /**
         * Codes start at FIRST_CALL_TRANSACTION, the first code free for app calls, so add is 1
         * and remove is 2.
         */
        const val TRANSACTION_ADD_LISTENER = IBinder.FIRST_CALL_TRANSACTION
        const val TRANSACTION_REMOVE_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 1
    }
}
