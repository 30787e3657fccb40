/*
 * Keeps string-keyed settings in a shared in-memory map and mirrors the whole map as one JSON
 * object in a private app file. The constructor opens or creates the file and loads its JSON into
 * the map. Each put updates the map, serialises it under the map's lock and hands the text to the
 * executor for writing. Getters read the map under the same lock and convert the stored value's
 * text to the requested type. Errors go to the CrashReporter; those raised before it is set wait
 * in startError until setErrorCallback forwards them.
 */
package app.settings.storage;

import android.content.Context;

import app.settings.level.CrashReporter;
import app.settings.level.Severity;
import app.settings.storage.contract.StorageContract;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

@java.lang.SuppressWarnings({"unused", "ResultOfMethodCallIgnored"})
public class KeyValueStore implements StorageContract {
	
	public final Context             context;
	public final String              fileName;
	// Both the data and the lock: every get and put synchronizes on this map, and toJson reads it
	// while a put holds that lock.
	public final Map<String, Object> values;
	public final Executor            executor;
	// Null until setErrorCallback runs, so messages from construction go to startError instead.
	public       CrashReporter       errorCallback;
	public       File                file;
	// An error of the constructor's read, kept until setErrorCallback hands it on
	public       String              startError;
	
	public KeyValueStore(final Context context, final String fileName, final Map<String, Object> values,
						 final Executor executor) {
		this.context = context;
		this.fileName = fileName;
		this.values = values;
		this.executor = executor;
		this.file = new File(context.getFilesDir(), fileName);
		// An existing file is read and parsed; a missing one is created empty, leaving the map as
		// passed in.
		if (this.file.exists()) {
			String json = null;
			try {
				var inputStream = new BufferedInputStream(this.context.openFileInput(fileName));
				try {
					var b = new byte[inputStream.available()];
					inputStream.read(b);
					json = new String(b);
				} catch (final java.lang.Throwable readError) {
					// The stream is closed quietly here so the read error, not a close error, is
					// the one rethrown.
					try {
						inputStream.close();
					} catch (final java.lang.Throwable closeError) {
						// the original error is the one reported
					}
					throw readError;
				}
				inputStream.close();
			} catch (final IOException e) {
				if (this.errorCallback != null) {
					this.errorCallback
							.log(Severity.STANDARD, "Error reading JSON data from disk : " + e.toString());
				} else {
					this.startError = "Error reading JSON data from disk : " + e.toString();
				}
				// A null text makes loadJson do nothing, so a failed read leaves the map
				// unchanged.
				json = null;
			}
			this.loadJson(json);
		} else {
			try {
				// Creates the files directory if needed, then an empty file that the first put
				// will overwrite.
				this.file.getParentFile().mkdirs();
				this.file.createNewFile();
			} catch (final IOException e) {
				if (this.errorCallback != null) {
					this.errorCallback
							.log(Severity.STANDARD, "Unable to create key value repository file : " + e.toString());
				} else {
					this.startError = "Unable to create key value repository file : " + e.toString();
				}
			}
		}
	}
	
	public void setErrorCallback(final CrashReporter errorCallback) {
		this.errorCallback = errorCallback;
		// Handed on through the executor: the container sets the callback while it builds this store,
		// and the callback may need the store itself.
		final var error = this.startError;
		// Cleared before forwarding, so each startup error is reported at most once.
		this.startError = null;
		if (error != null) {
			this.executor.execute(() -> errorCallback.log(Severity.STANDARD, error));
		}
	}
	
	public void putLong(final String key, final long value) {
		synchronized (this.values) {
			this.values.put(key, value);
			// The JSON is built while the lock is held, so the queued text is a consistent
			// snapshot including this put.
			var json = this.toJson();
			// A null result means serialising failed: the map keeps the new value but nothing is
			// written.
			if (json != null) {
				this.writeFile(this.fileName, json);
			}
		}
	}
	
	public void putString(final String key, final String value) {
		synchronized (this.values) {
			this.values.put(key, value);
			var json = this.toJson();
			if (json != null) {
				this.writeFile(this.fileName, json);
			}
		}
	}
	
	// Writes asynchronously; the order in which queued snapshots reach disk depends on the
	// executor.
	public final void writeFile(final String fileName, final String json) {
		this.executor.execute(() -> {
			try {
				// MODE_PRIVATE replaces the file's contents, so each write stores the full map and
				// not a delta.
				var outputStream = new BufferedOutputStream(this.context.openFileOutput(fileName, Context.MODE_PRIVATE));
				try {
					outputStream.write(json.getBytes());
					outputStream.flush();
				} catch (final java.lang.Throwable writeError) {
					try {
						outputStream.close();
					} catch (final java.lang.Throwable closeError) {
						// the original error is the one reported
					}
					throw writeError;
				}
				outputStream.close();
			} catch (final IOException e) {
				// Write failures are dropped silently when no callback has been set.
				if (this.errorCallback != null) {
					this.errorCallback
							.log(Severity.STANDARD, "Error writing JSON data to disk : " + e.toString());
				}
			}
		});
	}
	
	public String getString(final String key, final String def) {
		synchronized (this.values) {
			if (this.values.get(key) != null) {
				return this.values.get(key).toString();
			}
			return def;
		}
	}
	
	public void putInt(final String key, final int value) {
		synchronized (this.values) {
			this.values.put(key, value);
			var json = this.toJson();
			if (json != null) {
				this.writeFile(this.fileName, json);
			}
		}
	}
	
	public long getLong(final String key, final long def) {
		synchronized (this.values) {
			if (this.values.get(key) != null) {
				// Values come back as text after a reload, so parsing is needed: putInt("a", 5),
				// restart, loadJson stores "5", and getInt("a", 0) returns 5. Text that is not a
				// number makes the parse throw NumberFormatException.
				return Long.parseLong(this.values.get(key).toString());
			}
			return def;
		}
	}
	
	public void putBoolean(final String key, final boolean value) {
		synchronized (this.values) {
			this.values.put(key, value);
			var json = this.toJson();
			if (json != null) {
				this.writeFile(this.fileName, json);
			}
		}
	}
	
	public int getInt(final String key, final int def) {
		synchronized (this.values) {
			if (this.values.get(key) != null) {
				return Integer.parseInt(this.values.get(key).toString());
			}
			return def;
		}
	}
	
	public boolean getBoolean(final String key, final boolean def) {
		synchronized (this.values) {
			if (this.values.get(key) != null) {
				// Only "true" in any letter case gives true; any other stored text gives false
				// rather than def.
				return Boolean.parseBoolean(this.values.get(key).toString());
			}
			return def;
		}
	}
	
	public final void loadJson(final String json) {
		// Null or blank text is skipped, so an empty new file loads nothing and reports no error.
		if (json != null && !json.trim().equals("")) {
			synchronized (this.values) {
				try {
					var jsonObject = new JSONObject(json);
					var keys = jsonObject.keys();
					while (keys.hasNext()) {
						var key = keys.next();
						// Every value is stored as its string form, whatever its JSON type.
						this.values.put(key, jsonObject.get(key).toString());
					}
				} catch (final JSONException e) {
					if (this.errorCallback != null) {
						this.errorCallback
								.log(Severity.STANDARD, "Error initialising memory storage : " + e.toString());
					} else {
						this.startError = "Error initialising memory storage : " + e.toString();
					}
				}
			}
		}
	}
	
	// Takes no lock itself; the put methods call it while holding the map's lock.
	public final String toJson() {
		var jsonObject = new JSONObject();
		try {
			for (final var entry : this.values.entrySet()) {
				jsonObject.put(entry.getKey(), entry.getValue());
			}
			return jsonObject.toString();
		} catch (final JSONException e) {
			if (this.errorCallback != null) {
				this.errorCallback
						.log(Severity.STANDARD, "Error converting memory storage to JSON : " + e.toString());
			}
			return null;
		}
	}
}
