/*
 * Declares the operations on running and scheduled tasks: adding, saving, replacing and deleting
 * them, reading a task's state, finding a scheduled one, and listing both kinds.
 */
package app.receiver.store

import app.scheduling.Task

/**
 * The scheduled and running tasks; implemented by TaskStore.
 */
interface TaskStoreContract {

    fun addRunningTask(task: Task): Long

    fun saveTask(task: Task): Long

    fun getTaskState(task: Task): Int

    fun findScheduledTask(task: Task): Task?

    fun isTaskRunning(task: Task): Boolean

    fun deleteRunningTask(task: Task): Int

    fun deleteScheduledTask(task: Task): Int

    fun replaceTask(oldTask: Task, newTask: Task): Long

    fun getScheduledTasks(): List<Task>

    fun getRunningTasks(): List<Task>
}
