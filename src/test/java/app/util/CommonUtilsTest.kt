/*
 * Pins down the behavior of the shared helper functions with exact outputs, mostly at boundary
 * inputs such as null, empty, negative or case-changed values. The Android parts run under
 * Robolectric: its shadow clock, locale qualifiers, PersistableBundle and shadowed log, which
 * loggingRules clears before each group of checks.
 */
package app.util

import android.os.PersistableBundle
import android.text.format.DateUtils
import android.util.Log
import app.config.ConfigSource
import java.io.Closeable
import java.io.IOException
import okhttp3.HttpUrl
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystem

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {

    @Test
    fun utilitiesReachOkHttpTheStandInsAndTheAppContext() {
        // getUrl keeps the path and the still-encoded query; a bare host gives /.
        assertEquals("/a/b?x=1&y=%20", getUrl(HttpUrl.get("http://127.0.0.1/a/b?x=1&y=%20")))
        assertEquals("/", getUrl(HttpUrl.get("http://127.0.0.1/")))
        // Each factory numbers its threads from 1 on its own counter.
        val factory = namedThreadFactory("worker-")
        assertEquals("worker-1", factory.newThread {}.name)
        assertEquals("worker-2", factory.newThread {}.name)
        assertEquals("other-1", namedThreadFactory("other-").newThread {}.name)
        // DateUtils reads Robolectric's clock, not the wall clock.
        val now = ShadowSystem.currentTimeMillis()
        // Six days back is phrased relatively. Eight days back becomes an absolute date, which
        // falls before the epoch year here because Robolectric's clock starts near zero.
        assertTrue(formatRelativeTime(now - 6 * DateUtils.DAY_IN_MILLIS).contains("ago"))
        assertTrue(formatRelativeTime(now - 8 * DateUtils.DAY_IN_MILLIS).contains("1969"))
        assertEquals(ConfigSource.Defaults.value, (InstanceHolder.instance as NougatInstance).configSource)
        // The layout direction follows the locale
        val context = RuntimeEnvironment.getApplication()
        assertFalse(rtl(context))
        // Adding the Arabic locale qualifier turns the same context right-to-left.
        RuntimeEnvironment.setQualifiers("+ar")
        assertTrue(rtl(context))
    }

    @Test
    fun textAndRequestRules() {
        // Strips a leading -- if present, otherwise one -, and never more: ---x keeps one hyphen.
        assertEquals("-x", stripLeadingHyphens("---x"))
        assertEquals("x", stripLeadingHyphens("--x"))
        assertEquals("x", stripLeadingHyphens("-x"))
        assertEquals("x", stripLeadingHyphens("x"))
        assertNull(stripLeadingHyphens(null))
        // The check is case-sensitive: only upper-case GET and HEAD are refused a body.
        assertFalse(permitsRequestBody("GET"))
        assertFalse(permitsRequestBody("HEAD"))
        assertTrue(permitsRequestBody("get"))
        assertTrue(permitsRequestBody("POST"))
        // At these boundaries: 1 for 199, 300, 399 and 500; 0 for 200, 299, 400 and 499.
        assertEquals(listOf(1, 0, 0, 1, 1, 0, 0, 1),
            listOf(199, 200, 299, 300, 399, 400, 499, 500).map { parseResponseStatus(it) })
        assertTrue('a'.equals('A', ignoreCase = true))
        assertTrue('\u0130'.equals('i', ignoreCase = true))
        assertFalse('a'.equals('A', ignoreCase = false))
    }

    @Test
    fun arithmeticCollectionsAndBundles() {
        // The result lies in 0 until the modulus even for negative input: -1 gives 4 and -5 gives
        // 0.
        assertEquals(4, positiveMod(-1, 5))
        assertEquals(0, positiveMod(-5, 5))
        assertEquals(2, positiveMod(7, 5))
        // Both cases match positiveMod(a − b, n): 1 − 4 = −3 gives 2, and −1 − 1 = −2 gives 3.
        assertEquals(2, modDifference(1, 4, 5))
        assertEquals(3, modDifference(-1, 1, 5))

        val map = hashMapOf("k" to "old")
        // A null value neither stores nor removes, so k keeps old.
        map.putIfNotNull("k", null)
        map.putIfNotNull("n", "new")
        assertEquals(mapOf("k" to "old", "n" to "new"), map)
        val json = JSONObject()
        json.putIfNotNull("none", null)
        json.putIfNotNull("some", 1)
        assertEquals("{\"some\":1}", json.toString())
        val bundle = PersistableBundle()
        bundle.putEnum("e", ConfigSource.Defaults)
        // A null enum still writes the key, holding a null string.
        bundle.putEnum<ConfigSource>("n", null)
        assertEquals("Defaults", bundle.getString("e"))
        assertTrue(bundle.containsKey("n") && bundle.getString("n") == null)

        assertThrows(UnsupportedOperationException::class.java) { (singletonListOf(1) as MutableList<Int>).add(2) }
        assertEquals(2, listOf(1, 2).collectionSizeOrDefault(9))
        // A plain iterable has no known size, so the default 9 comes back.
        assertEquals(9, sequenceOf(1, 2).asIterable().collectionSizeOrDefault(9))
        assertTrue(byteArrayOf(1, -1).contains((-1).toByte()))
        assertFalse(byteArrayOf(1).contains(2.toByte()))
        assertTrue(ByteArray(0).indices.isEmpty())
        assertEquals(0..1, ByteArray(2).indices)
    }

    @Test
    fun closingAndBoxedClasses() {
        val failing = Closeable { throw IOException("close") }
        val original = IllegalStateException("first")
        // With a cause, the close failure is added to it as suppressed instead of being thrown;
        // with none it is thrown, and a null receiver does nothing.
        failing.closeFinally(original)
        assertEquals("close", original.suppressed.single().message)
        assertThrows(IOException::class.java) { failing.closeFinally(null) }
        (null as Closeable?).closeFinally(null)

        // javaObjectType gives the boxed Java class for primitives and the same class for String.
        assertEquals(Integer::class.java, Int::class.javaObjectType)
        assertEquals(java.lang.Boolean::class.java, Boolean::class.javaObjectType)
        assertEquals(Character::class.java, Char::class.javaObjectType)
        assertEquals(java.lang.Long::class.java, Long::class.javaObjectType)
        assertEquals(String::class.java, String::class.javaObjectType)
    }

    @Test
    fun loggingRules() {
        ShadowLog.clear()
        // A null tag or message writes nothing; with both set, logBlock writes three entries under
        // the prefixed tag.
        logBlock(null, "desc")
        logBlock("t", null)
        logDebug("t", null)
        assertTrue(ShadowLog.getLogsForTag("Meteor.t").isEmpty() && ShadowLog.getLogsForTag("Meteor.null").isEmpty())
        logBlock("t", "desc")
        assertEquals(3, ShadowLog.getLogsForTag("Meteor.t").size)
        ShadowLog.clear()
        // logExceptionWithTag writes the message under the prefixed tag and two more entries under
        // the bare one; logException(null) writes two error entries there.
        logExceptionWithTag("t", Exception("boom"))
        assertEquals(listOf("boom"), ShadowLog.getLogsForTag("Meteor.t").map { it.msg })
        assertEquals(2, ShadowLog.getLogsForTag("Meteor").size)
        ShadowLog.clear()
        logException(null)
        assertEquals(listOf(Log.ERROR, Log.ERROR), ShadowLog.getLogsForTag("Meteor").map { it.type })
    }
}
