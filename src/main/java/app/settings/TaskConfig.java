/*
 * Holds one public integer constant, task_config, and nothing else.
 */
package app.settings;

@java.lang.SuppressWarnings({"unused", "SpellCheckingInspection"})
public final class TaskConfig {
	public static final int task_config = 2131689474;
}
