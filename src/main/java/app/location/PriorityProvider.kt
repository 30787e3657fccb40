/*
 * Supplies a fixed priority: getPriority always returns Priority.LOW.
 */
package app.location

import app.priority.Priority

class PriorityProvider {

    fun getPriority(): Priority {
        return Priority.LOW
    }
}
