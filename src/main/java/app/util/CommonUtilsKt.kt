/*
 * Collects standalone helpers: put-if-not-null and bundle helpers, string and modular arithmetic,
 * Android compatibility shims, tagged error logging, SDK initialisation through ServiceLocator,
 * and executor thread and shutdown-hook setup. Apart from the InstanceHolder object, which is
 * initialised lazily, none of them keeps state.
 */
@file:JvmName("CommonUtilsKt")

package app.util

import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import app.Platform
import app.config.ConfigSource
import app.device.ServiceLocator
import app.sdk.core.DataCollector
import app.sdk.core.StoreThenRunAction
import java.io.Closeable
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.KClass
import okhttp3.HttpUrl
import meteor.test.and.grade.internet.connection.speed.R
import org.json.JSONObject

/**
 * Reads a boolean resource, so the answer follows the current configuration's resource qualifiers.
 */
fun rtl(context: Context)= context.resources.getBoolean(R.bool.is_rtl_layout)

fun <T> singletonListOf(item: T) = Collections.singletonList(item)

/**
 * A null value leaves any existing entry for the key untouched rather than removing it.
 */
fun <K, V> HashMap<K, V>.putIfNotNull(key: K, value: V?) {
    if (value != null) this[key] = value
}

fun JSONObject.putIfNotNull(key: String, value: Any?) {
    if (value != null) put(key, value)
}

/**
 * A null enum is stored as a null string, and the constant's name is what gets written, so
 * renaming a constant changes stored data.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun <T: Enum<T>> PersistableBundle.putEnum(key: String, value: T?) = putString(key, value?.name)

/**
 * Method names are compared case-sensitively, so "get" counts as permitting a body.
 */
fun permitsRequestBody(method: String): Boolean = method != "GET" && method != "HEAD"

/**
 * Strips at most one prefix: "--x" gives "x", "-x" gives "x", "---x" gives "-x".
 */
fun stripLeadingHyphens(str: String?): String? {
    if (str == null) return null
    if (str.startsWith("--")) return str.substring(2, str.length)
    return if (str.startsWith("-")) str.substring(1, str.length) else str
}

/** Mod arithmetic that returns a positive value. */
fun positiveMod(a: Int, b: Int) = (a % b).let { i -> if (i < 0) i + b else i }

/**
 * Below API 17, start and end are passed as left and right, ignoring layout direction.
 */
fun setPaddingRelativeCompat(view: View, start: Int, top: Int, end: Int, bottom: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) view.setPaddingRelative(start, top, end, bottom) else view.setPadding(
        start, top, end, bottom
    )
}

/** Difference of [a] and [b] modulo [m], as a positive value. */
fun modDifference(a: Int, b: Int, m: Int) = positiveMod(positiveMod(a, m) - positiveMod(b, m), m)

/**
 * The application is registered with ServiceLocator before setup runs, and the callback is wrapped
 * together with the secret in a StoreThenRunAction.
 */
fun DataCollector.initialiseFromAppProcess(
    context: Context,
    apiConfigSecret: String,
    onInitialisationComplete: () -> Unit
) {
    val application = context.applicationContext as Application
    ServiceLocator.setApplication(application)
    ServiceLocator.setup(true, StoreThenRunAction(apiConfigSecret, onInitialisationComplete))
}

fun DataCollector.updateDeviceIdTime(deviceIdTime: String) {
    ServiceLocator.getDeviceIdProvider().saveDeviceId(deviceIdTime)
}

fun getUrl(url: HttpUrl): String {
    val path = url.encodedPath()
    // When encodedQuery() is non-null it is appended after "?"; otherwise the path is returned alone.
    return url.encodedQuery()?.let { "$path?$it" } ?: path
}

/**
 * The message goes to logcat between marker lines, while the stack trace goes through
 * printStackTrace; a null exception logs only the markers.
 */
inline fun logException(exception: Exception?) {
    Log.e("Meteor", "=start=====================================================================")
    exception?.also {
        it.message?.let { Log.e("Meteor", it) }
        it.printStackTrace()
    }

    Log.e("Meteor", "=end=======================================================================\n")
}

/**
 * Only the message line uses the Meteor.tag tag; the marker lines stay under plain Meteor.
 */
inline fun logExceptionWithTag(tag: String, exception: Exception?) {
    Log.e("Meteor", "=start=====================================================================")
    exception?.also {
        it.message?.let { Log.e("Meteor.$tag", it) }
        it.printStackTrace()
    }

    Log.e("Meteor", "=end=======================================================================\n")
}

/**
 * Logs nothing unless both tag and description are non-null.
 */
inline fun logBlock(tag: String?, desc: String?) {
    if (null != tag && null != desc) {
        Log.e("Meteor.$tag", "=start=====================================================================")
        Log.e("Meteor.$tag", desc)
        Log.e("Meteor.$tag", "=end=======================================================================\n")
    }
}

inline fun logDebug(tag: String, msg: String?) { msg?.also { Log.d("Meteor.$tag", it) } }

fun isIdentifierChar(c: Char): Boolean = Character.isJavaIdentifierPart(c)

/**
 * With ignoreCase set, both the upper- and lower-case forms are compared, which covers characters
 * whose case mappings differ one way.
 */
fun Char.equals(other: Char, ignoreCase: Boolean = false): Boolean =
    if (ignoreCase) toUpperCase() == other.toUpperCase() || toLowerCase() == other.toLowerCase() else this == other

/**
 * Non-collections are not iterated, so for them the default is returned as an estimate.
 */
fun <T> Iterable<T>.collectionSizeOrDefault(default: Int): Int =
    if (this is Collection<*>) size else default

/**
 * When an exception is already in flight, a failure while closing is attached to it as suppressed
 * rather than replacing it; otherwise close errors propagate.
 */
inline fun Closeable?.closeFinally(originalException: Throwable?): Unit = when {
    this == null -> {}
    originalException == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            originalException.addSuppressed(closeException)
        }
}

/**
 * Maps each primitive class to its boxed wrapper, e.g. Int::class gives java.lang.Integer;
 * non-primitive classes are returned unchanged.
 */
@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        val clazz = this.java
        if (!clazz.isPrimitive) return clazz
        return when (clazz.name) {
            "boolean"   -> Class.forName("java.lang.Boolean")
            "byte"      -> Class.forName("java.lang.Byte")
            "char"      -> Class.forName("java.lang.Character")
            "short"     -> Class.forName("java.lang.Short")
            "int"       -> Class.forName("java.lang.Integer")
            "float"     -> Class.forName("java.lang.Float")
            "long"      -> Class.forName("java.lang.Long")
            "double"    -> Class.forName("java.lang.Double")
            "void"      -> Class.forName("java.lang.Void")
            else        -> clazz
        }
                as Class<T>
    }

/**
 * Uses minute resolution and switches to an absolute date-time for times more than a week away.
 */
fun formatRelativeTime(millis: Long): String {
    return DateUtils.getRelativeDateTimeString(meteor.test.and.grade.internet.connection.speed.Application.getContext(),
        millis, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS,
        DateUtils.FORMAT_ABBREV_RELATIVE).toString()
}

/**
 * A fresh counter starting at 1 is created per call, so factories from separate calls share no
 * counter.
 */
fun namedThreadFactory(threadNameTemplate: String): ThreadFactory {
    val count = AtomicLong(1L)
    return d.a.a.a.p.b.o(threadNameTemplate, count)
}

/**
 * The hook gets the service with a two-second timeout and is registered with the runtime, so it
 * runs when the JVM shuts down.
 */
fun addExecutorShutdownHook(serviceName: String, service: ExecutorService) {
    val unit = TimeUnit.SECONDS
    Runtime.getRuntime()
        .addShutdownHook(Thread(d.a.a.a.p.b.p(serviceName, service, 2L, unit),
            "Crashlytics Shutdown Hook for $serviceName"))
}

fun ByteArray.contains(element: Byte): Boolean {
    var index = 0
    while (index < size) {
        if (element == this[index]) return true
        index++
    }
    return false
}

/**
 * An empty array gives 0..-1, which is an empty range, so loops over it do not run.
 */
val ByteArray.indices: IntRange
    get() = IntRange(0, size - 1)

/** Returns 0 for 2xx and 4xx status codes, 1 for 3xx and any other code. */
fun parseResponseStatus(statusCode: Int): Int {
    // For example, 204 and 404 return 0, while 302 and 500 return 1.
    if (statusCode in 200..299) return 0
    if (statusCode in 300..399) return 1
    if (statusCode in 400..499) return 0
    return 1
}

/**
 * The instance is chosen once, on first access: NougatInstance on API 24 and later, LegacyInstance
 * below that.
 */
object InstanceHolder {
    @JvmField
    val instance: LegacyInstance =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) NougatInstance(ConfigSource.Defaults.value, Platform.current()) else LegacyInstance()
}
