package app.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.device.ServiceLocator
import app.task.scheduling.ParcelableTask

/**
 * The SDK's started service: each intent made by [createIntent] carries one command, which runs
 * off the main thread. Binding gives a new job-result binder, which then receives the job
 * results.
 */
class TaskSdkService : Service() {

    override fun onBind(intent: Intent?): IBinder {
        val binder = ServiceLocator.getBinderFactory().createBinder()
        ServiceLocator.binderHolder().binder = binder
        return binder
    }

    /**
     * An intent without a command does nothing. A persistent command's intent is delivered again
     * if the process dies before it has run.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.setExtrasClassLoader(ParcelableTask::class.java.classLoader)
        val command = intent?.getParcelableExtra<ParcelableTask>(EXTRA_COMMAND) ?: return START_NOT_STICKY
        ServiceLocator.execute(false) {
            command.run()
        }
        return if (command.persistent) START_REDELIVER_INTENT else START_NOT_STICKY
    }

    companion object {
        const val EXTRA_COMMAND = "command"

        @JvmStatic
        fun createIntent(context: Context, command: ParcelableTask): Intent =
            Intent(context, TaskSdkService::class.java).putExtra(EXTRA_COMMAND, command)
    }
}
