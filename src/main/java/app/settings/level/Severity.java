/*
 * Levels passed to CrashReporter.log; the key value store logs only at STANDARD.
 */
package app.settings.level;

@java.lang.SuppressWarnings("SpellCheckingInspection")
public enum Severity {
	IMPORTANT, STANDARD, OFF
}
