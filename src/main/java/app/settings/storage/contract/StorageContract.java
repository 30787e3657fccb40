/*
 * Typed get and put pairs for string, int, long and boolean values under string keys; each getter
 * takes a fallback def.
 */
package app.settings.storage.contract;

@java.lang.SuppressWarnings("unused")
public interface StorageContract {

	String getString(String key, String def);

	void putString(String key, String value);

	int getInt(String key, int def);

	void putInt(String key, int value);

	long getLong(String key, long def);

	void putLong(String key, long value);

	boolean getBoolean(String key, boolean def);

	void putBoolean(String key, boolean value);
}
