package app.task.scheduling

import app.receiver.store.BootTimeTracker
import app.scheduling.Task
import app.scheduling.TaskCallback
import app.scheduling.TaskScheduler
import app.maps.metric.JobType
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

internal class ExecutorTaskScheduler(
    private val executorService: ExecutorService,
    private val dateTimeRepository: BootTimeTracker
) : TaskCallback {
    /**
     * Futures keyed by task name, guarded by the map's own monitor. A later retry for the same
     * name replaces the stored future without cancelling it.
     */
    private val pendingTasks = HashMap<String, Future<*>>()

    override fun stop(task: Task) {

        // cancel(true) interrupts the runnable, which may be sleeping through its start delay.
        // It comes before the stop: stopping tells the listener, whose unschedule drops the
        // future, and whose reschedule may store a new one under this name.
        synchronized(pendingTasks) {
            // Get the pending task and cancel
            pendingTasks[task.taskName]?.cancel(true)
            pendingTasks.remove(task.taskName)
        }

        // If we got a task that is already started then cancel the jobs
        if (task.state == Task.TaskState.STARTED) {
            task.stop()
        }
    }

    override fun unschedule(task: Task) {
        synchronized(pendingTasks) {
            // Only the reference is dropped; a queued or running future keeps going.
            pendingTasks.remove(task.taskName)
        }
    }

    /**
     * With ignoreDelay true the runnable skips the start delay. The execution count is not used here.
     */
    override fun execute(task: Task, executionCount: Int, ignoreDelay: Boolean) = synchronized(pendingTasks) {
        pendingTasks[task.taskName] =
                executorService.submit(TaskRunnable(task, ignoreDelay, dateTimeRepository))
    }

    class TaskRunnable(
        private val task: Task,
        private val skipDelay: Boolean,
        private val dateTimeRepository: BootTimeTracker
    ) : Runnable {

        override fun run() {

            // Example: startTime 10_000 and current time 7_500 gives a 2_500 ms sleep. Zero or
            // negative runs at once.
            val delayStart = if (skipDelay) {
                0L
            } else {
                task.schedule.scheduleExecutionTime - dateTimeRepository.currentTime
            }


            if (delayStart > 0) {
                Thread.sleep(delayStart)
            }

            // Check if we are already started, in one step with the start under the task's lock
            synchronized(task) {
                if (task.state == Task.TaskState.STARTED) {
                    return
                } else {
                    task.state = Task.TaskState.STARTED
                }
            }

            // Track the fact that we started
            val listener = task.listener
            if (listener != null) {
                // The listener must be a TaskScheduler, or this cast throws ClassCastException.
                val scheduler = listener as TaskScheduler
                scheduler.taskRepository.addRunningTask(task)
                if (task.schedule.manualExecution) {
                    scheduler.jobResultProcessor.notifyStarted(task.taskName)
                }
            }

            // Every job is started before any job executes.
            task.jobs.forEach {
                it.observer = task
                it.start(dateTimeRepository.currentTime, task.taskName, task.taskName)
            }

            task.jobs.forEach { job ->
                // If SEND_RESULTS type then save the results
                if (job.id == JobType.SEND_RESULTS.name) {
                    // Results are saved before each SEND_RESULTS job executes, so the send sees
                    // them.
                    task.saveResults()
                }

                job.execute(task.taskId, task.taskName, task.dataEndpoint)
            }
        }
    }
}
