package app.device

import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Build
import android.os.Parcel
import android.os.PersistableBundle
import app.sdk.data.task.JobSchedulerTaskExecutorService
import app.sdk.data.task.TaskSdkService
import app.task.scheduling.ParcelableTask
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

val app: Application get() = RuntimeEnvironment.getApplication()

/** Waits until the SDK's thread has run what was queued before. */
fun drain() = ServiceLocator.execute(true) {}

/** Runs [intent]'s command in TaskSdkService, as another process gets it: through a Parcel. */
fun deliver(intent: Intent): ParcelableTask {
    val parcel = Parcel.obtain()
    intent.writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    val received = Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    Robolectric.buildService(TaskSdkService::class.java, received).create().startCommand(0, 1)
    drain()
    return received.getParcelableExtra(TaskSdkService.EXTRA_COMMAND)!!
}

fun send(command: ParcelableTask) = deliver(TaskSdkService.createIntent(app, command))

/** The commands started on TaskSdkService since the last call, each run. */
fun sent() = generateSequence { shadowOf(app).nextStartedService }.map { deliver(it) }.toList()

/** Runs the pending job of JobSchedulerTaskExecutorService for a [type] command; false if none. */
fun runJob(type: Class<*>): Boolean {
    val scheduler = app.getSystemService(JobScheduler::class.java)!!
    val job = scheduler.getPendingJob(type.name.hashCode()) ?: return false
    scheduler.cancel(job.id)
    val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
    val params = constructor.newInstance(*constructor.parameterTypes.map {
        when (it) { Int::class.javaPrimitiveType -> job.id; Boolean::class.javaPrimitiveType -> false
            PersistableBundle::class.java -> job.extras; else -> null }
    }.toTypedArray()) as JobParameters
    Robolectric.buildService(JobSchedulerTaskExecutorService::class.java).create().get().onStartJob(params)
    drain()
    return true
}

fun <T> onSdk(sdk: Int, read: () -> T): T {
    val actual = Build.VERSION.SDK_INT
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    try {
        return read()
    } finally {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", actual)
    }
}
