/*
 * Declares only an empty nested Callback interface with no members.
 */
package app.schedule

class ScheduleCallbacks {
    interface Callback
}
