package app.scheduling

import app.job.JobResultProcessor
import app.receiver.store.BootTimeTracker
import app.receiver.store.StoreFilter
import app.receiver.store.TaskStoreContract
import app.schedule.MechanismSelector
import app.schedule.ScheduleCallbacks
import app.task.scheduling.SchedulerDependencies
import app.task.sensor.SensorBase
import task.trigger.TriggerChecker
import task.trigger.TriggerManager
import task.trigger.TriggerMonitor

/**
 * The heart of the Task Scheduler.
 *
 * The task scheduler accepts custom tasks and fires them when appropriate.
 * It does the following:
 * 1) It consolidates the task, existing triggers and incoming trigger change data to
 *    decide which task to execute when.
 * 2) It executes the task immediately or later
 * 3) It cleans up as necessary
 *
 *
 * You will need to implement [TimeoutListener] to receive information about task
 * completion.
 */
class TaskScheduler(
        // Executes tasks
        val taskExecutor: TaskPipelines,
        // Keeps track of task states
        val taskRepository: TaskStoreContract,
        // Decides when a task should execute
        private val executionChecker: ExecutionDecider,
        // Decides whether running tasks should be interrupted
        private val triggerChecker: TriggerChecker,
        // Registers the triggers of tasks
        val triggerRegistry: TriggerManager,
        // Notifies this scheduler of trigger changes
        triggerMonitor: TriggerMonitor,
        scheduleMonitor: ScheduleCallbacks,
        override val jobResultProcessor: JobResultProcessor,
        // Recreates the jobs of rescheduled tasks
        private val taskFactory: SchedulerDependencies,
        private val dateTimeRepository: BootTimeTracker,
        // Provides the user consent state
        private val privacyRepository: StoreFilter,
        // Selects best schedule mechanism
        private val scheduleMechanisms: MechanismSelector): TaskObserver, TriggerMonitor.Listener, ScheduleCallbacks.Callback {

    /**
     * Executed when a task has finished execution.
     */
    private val callbacks = HashMap<String, TimeoutListener>()

    /**
     * Every public entry point takes this lock. JVM monitors are reentrant, so checkTriggers can
     * reach scheduleStoredTasks and then scheduleFlow on the same thread without blocking itself.
     */
    private val lock = Any()

    /**
     * callbacks and lock are declared above this block, so they are already initialized when this
     * scheduler is handed to the monitor as its listener. The listener is attached before the
     * triggers are rebound.
     */
    init {
        // How will we process triggers?
        triggerMonitor.listener = this

        // Register all triggers
        triggerRegistry.rebindAllTriggers()
    }

    /**
     * Checks all triggers associate with a task.
     */
    override fun checkTriggers(triggerDataSource: SensorBase) = synchronized(lock) {

        // For all executing custom job, check if they should be interrupted
        // If so, stop them.  We'll reschedule them later
        interruptRunningTasks()

        // For all custom jobs, check if they should run.
        // If so, run them.
        scheduleStoredTasks()
    }


    /**
     * When a task is scheduled for the first time, reset its schedule to be in sync with the
     * current time.
     *
     * @param task The new task that will be scheduled.
     */
    private fun scheduleNewConfigTask(task: Task) {

        // The schedule is reset by the mechanism chosen for this schedule. The task is not yet
        // stored, so scheduleTask saves it as new.
        val scheduleMechanism = scheduleMechanisms.mechanismFor(task.schedule)
        val newTask = task.copy(
                schedule = scheduleMechanism.restart(task.schedule))
        scheduleTask(newTask)
    }

    /**
     * Resets the starting execution time of the task to the current time and
     * replaces the stored task with the updated one.
     */
    private fun createPreConfiguredTask(task: Task): Task {
        // Only startingExecutionTime changes, set to the current time. The stored entry is swapped
        // for the new instance.
        val newTask = task.copy(
                schedule = task.schedule.copy(startingExecutionTime = dateTimeRepository.currentTime))
        taskRepository.replaceTask(task, newTask)
        return newTask
    }

    /**
     * Re-schedules all custom jobs
     */
    fun rescheduleAll() = synchronized(lock) {
        val currentTasks = taskRepository.getScheduledTasks()

        currentTasks.forEach {
            scheduleTask(it, reschedule = true)
        }
    }

    /**
     * Checks if preconfigured tasks have been scheduled.  If not, they're scheduled.
     * This also updates existing pre configured tasks.
     *
     * @param tasks the pre-configured tasks
     */
    fun checkPreConfiguredTasks(tasks: List<Task>) = synchronized(lock) {
        val currentTasks = taskRepository.getScheduledTasks()
        tasks.forEach {
            // Pre-configured tasks match stored ones by name, not by taskId; the first stored task
            // with that name is used.
            val existingTask = currentTasks.find { task -> task.taskName == it.taskName }
            if (existingTask != null) {
                updateExistingTask(it, existingTask)
            } else if (!it.schedule.manualExecution) {
                scheduleNewConfigTask(it)
            }
        }
    }

    /**
     * Stops the running tasks that the trigger checker says should be interrupted.
     */
    private fun interruptRunningTasks() {
        val runningTasks = taskRepository.getRunningTasks()

        runningTasks.forEach {
            if (triggerChecker.shouldInterrupt(it)) {
                // Interrupt this job.
                // This scheduler is the listener only while the stop is handled, then it is
                // cleared again.
                it.listener = this
                // The pipelines cancel the live run, then stop this stored copy.
                taskExecutor.stopTask(it)
                it.listener = null
            }
        }
    }

    /**
     * Schedules a custom task
     *
     * @param task The task to schedule.
     */
    fun scheduleTask(task: Task, callback: TimeoutListener? = null, reschedule: Boolean = false) {
        scheduleFlow(task, callback, reschedule)
    }

    private fun scheduleFlow(task: Task, runCallback: TimeoutListener?, reschedule: Boolean): Unit = synchronized(lock) {
        // Returning here also skips registerCallback, so a TimeoutListener passed with an already
        // running task is never stored or notified.
        if (executionChecker.taskRepository.isTaskRunning(task)) {
            // The task is already running, so it is not scheduled again
            return
        }



        // Register our callback if there is one
        registerCallback(task, runCallback)

        // The first time we receive a task, this means it must be scheduled in the future.
        // If we get a task that is already in the store, it must be re-scheduled so ignore it.
        if (taskRepository.findScheduledTask(task) == null || reschedule) {
            // Reached for a task not yet in the store, or whenever reschedule is true. In that
            // case the task is saved and its triggers are registered again.
            taskRepository.saveTask(task)

            // Triggers are skipped only when the schedule requires consent and the user has not
            // consented.
            val registerTrigger = !task.schedule.consentRequired ||
                    privacyRepository.hasUserConsented()


            if (registerTrigger) {
                triggerRegistry.registerTask(task)
            }
        }

        /*
        * Confirm if this should be executed
        */
        val executionState = executionChecker.getExecutionState(task, reschedule)
        when (executionState) {
            ExecutionState.WAITING_FOR_TRIGGERS -> {
                // The waiting state is set on a copy that replaces the stored entry. The task
                // passed in keeps its state.
                val updatedTask = task.copy()
                updatedTask.waitForTriggers()
                taskRepository.replaceTask(task, updatedTask)
            }
            // This task needs to be started right now.
            ExecutionState.EXECUTE_IMMEDIATELY -> {
                executeImmediately(task, ignoreDelay = false)
            }
            ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> {
                executeImmediately(task, ignoreDelay = true)
            }

            // Start the task later.
            ExecutionState.EXECUTE_LATER -> {
                executeLater(task)
            }

            // SCHEDULE takes the same path as EXECUTE_LATER.
            ExecutionState.SCHEDULE -> {
                executeLater(task)
            }
            // User does not have consent. Do no longer continue until they
            // give consent.
            ExecutionState.DO_NOT_HAVE_CONSENT -> {
                // Do Nothing
            }
            ExecutionState.DO_NOTHING -> {
                // Do Nothing
            }
        }
    }

    override fun onTaskFinished(task: Task, success: Boolean): Unit = synchronized(lock) {
        taskRepository.deleteRunningTask(task)

        // Cancel the finished task
        taskExecutor.cancelTask(task)

        val currentRunCount = taskRepository.getTaskState(task)

        // A run count of -1 or an UNSCHEDULED task never reschedules. Otherwise, repeatCount -1
        // repeats forever and 0 never repeats. Any other value repeats while repeatCount exceeds
        // the run count: with repeatCount 3, a count of 2 reschedules and a count of 3 stops.
        val shouldReschedule = if (currentRunCount > -1 && task.state != Task.TaskState.UNSCHEDULED) {
            // A repeat count of -1 or rescheduling for triggers always reschedules
            if (task.schedule.repeatCount == -1 || task.schedule.rescheduleForTriggers) {
                true
            } else {
                // A repeat count of 0 means the task does not run again
                if (task.schedule.repeatCount == 0) {
                    false
                    // we did not use all our retries. Run again
                } else {
                    val runCount = taskRepository.getTaskState(task)
                    if (task.schedule.repeatCount > runCount) {
                        true
                        // All retries have been used up. Do not run again
                    } else {
                        false
                    }
                }
            }
        } else {
            false
        }


        var newTask = task
        if (shouldReschedule) {
            // Only update tasks for repeating execution
            if (success) {
                // The next schedule is computed for the following run. A currentRunCount of 2
                // passes 3.
                val schedule = scheduleMechanisms.mechanismFor(
                        task.schedule).computeNextExecution(
                        task.schedule,
                        currentRunCount + 1,
                        dateTimeRepository.currentTime)
                // We record all execution successes
                newTask = task.copy(
                        taskId = dateTimeRepository.currentTime,
                        schedule = schedule)
                // Push the updated task onto the storage
                taskRepository.replaceTask(task, newTask)
            }

            // After this the finished instance is detached. The next run gets a new taskId and
            // jobs rebuilt by name. Any name for which the factory returns null is dropped from
            // the job list.
            task.listener = null
            // Create a new task but load it with fresh data.
            // Need new task id so it isn't flagged as running
            val taskToExecute = newTask.copy(
                    taskId = taskFactory.dateTimeRepository.currentTime,
                    jobs = newTask.jobs.mapNotNull { taskFactory.jobFactory.createJob(it.id) },
                    initialState = Task.TaskState.READY)

            // Load fresh data into the task. Do not inject what was used the previous time.
            taskRepository.replaceTask(newTask, taskToExecute)

            // Should the task be rescheduled when the trigger happens or now?
            if (taskToExecute.schedule.rescheduleForTriggers) {
                // The next time this trigger is executed, it will try to look for the task in our
                // store.  The above replaceTask() will handle it.
                val waitingTask = taskToExecute.copy()
                // Returning here skips the callback notification at the end, so a TimeoutListener
                // registered under this name stays in the map.
                waitingTask.waitForTriggers()
                taskRepository.replaceTask(taskToExecute, waitingTask)
                return
            } else {
                // This goes back through scheduleFlow. onTaskFinished holds the lock too, so a
                // check of the stored tasks never schedules the copy replaced here.
                scheduleTask(taskToExecute)
            }
        } else if (task.taskName.startsWith("custom")) {
            // Custom tasks that will not run again are cleaned up
            // Only non-repeating tasks whose name starts with "custom" are cleaned up and have
            // their triggers unregistered. Other non-repeating tasks stay in the store.
            taskExecutor.stopTask(task)
            // Unregistered while its own row still counts it as a user of its triggers.
            triggerRegistry.unregisterTask(task)
            taskRepository.deleteScheduledTask(task)
        } else if (success && currentRunCount > -1) {
            // The stored task keeps its success, so its mechanism finds its runs used up.
            taskRepository.replaceTask(task, task.copy(schedule = task.schedule.copy(
                    lastSuccessfulExecutionTime = dateTimeRepository.currentTime)))
        }

        synchronized(callbacks) {
            // Listeners are keyed by taskName and receive the finished taskId. Removing the entry
            // after the call makes each listener fire at most once.
            callbacks[task.taskName]?.onTimeout(task.taskId)
            callbacks.remove(task.taskName)
        }
    }

    /**
     * When an existing task is scheduled.  Ensure that no data that should not be re-created changes,
     * i.e. time added, execution times, execution count, etc.
     *
     * @param task The new task.
     * @param existingTask The existing task from the store.
     */
    private fun updateExistingTask(task: Task, existingTask: Task) {
        // There maybe pre-existing values from previous executing important to the task.
        // Run history and consentRequired come from the stored schedule, and every other field
        // comes from the incoming task.
        val storedSchedule = existingTask.schedule
        val incomingSchedule = task.schedule
        val updatedSchedule = incomingSchedule.copy(
                timeAddedInMillis = storedSchedule.timeAddedInMillis,
                startingExecutionTime = storedSchedule.startingExecutionTime,
                lastSuccessfulExecutionTime = storedSchedule.lastSuccessfulExecutionTime,
                scheduleExecutionTime = storedSchedule.scheduleExecutionTime,
                currentExecutionCount = storedSchedule.currentExecutionCount,
                consentRequired = storedSchedule.consentRequired)
        val updatedTask = task.copy(schedule = updatedSchedule)

        taskRepository.replaceTask(existingTask, updatedTask)
    }

    private fun registerCallback(task: Task, runCallback: TimeoutListener?) {
        if (runCallback != null) {
            synchronized(callbacks) {
                // Only one listener is kept per task name; a later registration replaces the
                // earlier one.
                callbacks.put(task.taskName, runCallback)
            }
        }
    }

    /**
     * Schedules all stored tasks except manual ones.
     */
    fun scheduleStoredTasks() = synchronized(lock) {
        val scheduledTasks = taskRepository.getScheduledTasks()

        scheduledTasks.forEach {
            if (!it.schedule.manualExecution) {
                scheduleTask(it)
            }
        }
    }

    /**
     * Reports the task as finished, passing on its [success] flag.
     *
     * @param task The finished task.
     */
    fun executeTask(task: Task, success: Boolean = false) {
        onTaskFinished(task, success)
    }

    /**
     * Executes the task right away on the short pipeline.
     *
     * @param task The task to execute.
     */
    private fun executeImmediately(task: Task, ignoreDelay: Boolean) {
        // The stored task gets a fresh startingExecutionTime before it runs.
        val newTask = createPreConfiguredTask(task)
        val executionCount = newTask.schedule.currentExecutionCount
        newTask.listener = this
        taskRepository.addRunningTask(newTask)
        taskExecutor.shortPipeline.execute(newTask, executionCount, ignoreDelay)
    }

    /**
     * Executes the task on the short pipeline when it may run now, otherwise
     * hands it to the long pipeline.
     *
     * @param task The task to execute.
     */
    private fun executeLater(task: Task) {
        val newTask = createPreConfiguredTask(task)
        val executionCount = newTask.schedule.currentExecutionCount
        newTask.listener = this

        // Only the short path records the task as running here. The long path does not, so
        // isTaskRunning does not block rescheduling it from this scheduler.
        if (taskExecutor.pipelineSelector.useShortPipeline(newTask)) {
            taskExecutor.taskRepository.addRunningTask(newTask)
            taskExecutor.shortPipeline.execute(newTask, executionCount, false)
        } else {
            taskExecutor.longPipeline.execute(newTask, executionCount, false)
        }
    }
}
