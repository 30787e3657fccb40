/*
 * A single priority level, LOW, is all this enum defines.
 */
package app.priority

enum class Priority {
    LOW
}
