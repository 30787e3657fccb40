/*
 * Tests the JSON-file key-value store. Its writes are persisted on its executor and read back by a
 * second store over the same file. A file that fails to load at start is reported through the
 * error callback, while the values given at construction remain.
 */
package app.storage

import app.device.ServiceLocator
import app.settings.level.CrashReporter
import app.settings.level.Severity
import app.settings.storage.KeyValueStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.FutureTask

@RunWith(RobolectricTestRunner::class)
class KeyValueStoreTest {

    /** Each put writes the map on the executor; a new store over the same file reads it back. */
    @Test
    fun valuesPutAreReadBackByANewStore() {
        val store = ServiceLocator.getKeyValueStore()
        store.putString("s", "text")
        store.putInt("i", 42)
        store.putLong("l", 1L shl 40)
        store.putBoolean("b", true)
        // get() blocks until the executor has run this empty task, which is queued after the puts.
        FutureTask {}.also { store.executor.execute(it) }.get()

        // Runnable::run executes inline, and the empty map means every value read here comes from
        // the file.
        val again = KeyValueStore(store.context, store.fileName, HashMap(), Runnable::run)
        assertEquals("text", again.getString("s", null))
        assertEquals(42, again.getInt("i", -1))
        assertEquals(1L shl 40, again.getLong("l", -1))
        assertTrue(again.getBoolean("b", false))
    }

    /** A malformed or unreadable file met at start is reported to the callback set after; the given values stay. */
    @Test
    fun aBadFileIsReportedAndTheGivenValuesKept() {
        val dir = RuntimeEnvironment.getApplication().filesDir
        File(dir, "malformed.json").writeText("{not json")
        // A directory at the file's path exists but can't be read as a file.
        File(dir, "unreadable.json").mkdirs()
        for (name in listOf("malformed.json", "unreadable.json")) {
            val messages = mutableListOf<String?>()
            val store = KeyValueStore(RuntimeEnvironment.getApplication(), name, hashMapOf<String, Any>("k" to "given"), Runnable::run)
            store.setErrorCallback(object : CrashReporter {
                override fun log(logLevel: Severity, message: String?) {
                    messages += message
                }

                // report throws, so the test passes only if each failure arrives as a single
                // logged message.
                override fun report(e: Throwable) = throw AssertionError(e)
            })
            assertEquals(name, 1, messages.size)
            assertEquals("given", store.getString("k", null))
        }
    }
}
