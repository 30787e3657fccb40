/*
 * Tests ConfigJsonConverter.parseConfig and serializeConfig on texts built by text. The cases are
 * a full config whose every field is checked and which survives a round trip, a minimal config
 * whose missing parts take defaults, and bad texts whose ConfigError reason names what is wrong.
 * Each background key gets a distinct value, so a field read from the wrong key shows up as a
 * mismatch.
 */
package app.config

import app.config.json.ConfigJsonConverter
import app.config.model.BackgroundConfig
import app.config.model.ConfigMapResponse
import app.config.model.TaskSchedule
import app.settings.level.Severity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigJsonConverterTest {
    private val converter = ConfigJsonConverter()

    /** A config text whose content holds [config], without the content keys in [drop]. */
    private fun text(config: String, vararg drop: String): String {
        // These are every content field a config needs besides config itself. Tests drop one of
        // them to see how its absence is handled.
        val content = JSONObject("""{"lastModifiedAt":"2024-05-01","metaId":3,"config_id":7,"config_hash":"abc","cohort_id":"c1"}""")
        drop.forEach { content.remove(it) }
        return JSONObject().put("content", content.put("config", JSONObject(config))).toString()
    }

    /**
     * The cast fails the test with a ClassCastException when parsing gives the other kind of
     * result.
     */
    private fun success(text: String) = (converter.parseConfig(text) as ConfigMapResponse.Success).configData

    private fun reason(text: String) = (converter.parseConfig(text) as ConfigMapResponse.ConfigError).reason

    @Test
    fun fullConfigParsesAndSerializesBackEqual() {
        // Each background key gets its own value, in the order of BackgroundConfig's fields.
        val values = BACKGROUND_KEYS.mapIndexed { i, key ->
            if (key.endsWith("enabled")) i % 2 == 0 else if (key == "location_num_updates") i + 1 else i + 1L
        }
        val background = JSONObject()
        BACKGROUND_KEYS.forEachIndexed { i, key -> background.put(key, values[i]) }
        val config = JSONObject()
            .put("background", background)
            .put("tasks", JSONArray().put(JSONObject("""{"name":"t1","data_endpoint":"http://h/data",
                "schedule":{"initial_delay_in_ms":5,"repeat_period_in_ms":60000,"repeat_count":-1,"backoff_enabled":true,
                "manual_execution":true,"consent_required":false,"schedule_type":"FIXED_WINDOW"},
                "jobs":["SEND_RESULTS","B"],"execution_triggers":["SCREEN_ON"],"interruption_triggers":["SCREEN_OFF"]}""")))
            .put("location", JSONObject("""{"freshness_time_in_ms":1000,"update_interval_ms":500,"distance_freshness_in_meters":10}"""))
            .put("sdk_config", JSONObject("""{"current_sdk_enabled":false,"new_sdk_enabled":true}"""))
            .put("logging", JSONObject("""{"log_level":"IMPORTANT"}"""))
        val data = success(text(config.toString()))

        assertEquals(listOf("2024-05-01", 3, 7, "abc", "c1"),
            listOf(data.lastModifiedAt, data.metaId, data.configId, data.configHash, data.cohortId))
        // BackgroundConfig is built straight from values through its only constructor, so this
        // holds only while BACKGROUND_KEYS matches the order of its parameters.
        val expectedBackground = BackgroundConfig::class.java.constructors.single().newInstance(*values.toTypedArray())
        assertEquals(expectedBackground, data.features.background)
        val task = data.features.tasks!!.single()
        assertEquals(TaskSchedule(5, 60000, -1, true, true, false, "FIXED_WINDOW"), task.schedule)
        assertEquals(listOf("t1", "http://h/data", listOf("SEND_RESULTS", "B"), listOf("SCREEN_ON"), listOf("SCREEN_OFF")),
            listOf(task.name, task.dataEndpoint, task.jobs, task.executionTriggers, task.interruptionTriggers))
        assertEquals(listOf(1000L, 500L, 10L), data.features.location!!.let {
            listOf(it.freshnessTimeInMs, it.updateIntervalMs, it.distanceFreshnessInMeters) })
        assertEquals(listOf(false, true), data.features.sdkConfig!!.let { listOf(it.currentSdkEnabled, it.newSdkEnabled) })
        assertEquals(Severity.IMPORTANT, data.features.logging!!.logLevel)

        // Serializing the parsed result and parsing that again must give an equal result.
        val parsed = converter.parseConfig(text(config.toString()))
        assertEquals(parsed, converter.parseConfig(converter.serializeConfig(parsed)))
    }

    @Test
    fun absentSectionsAndScheduleFlagsTakeTheirDefaults() {
        val task = """{"name":"t","schedule":{"initial_delay_in_ms":0,"repeat_period_in_ms":1,"repeat_count":1},
            "jobs":[],"execution_triggers":[],"interruption_triggers":[]}"""
        // With cohort_id dropped and only tasks present, every optional part of the config is
        // absent.
        val data = success(text("""{"tasks":[$task]}""", "cohort_id"))

        assertEquals("", data.cohortId)
        with(data.features) {
            assertNull(background)
            assertNull(location)
            assertNull(sdkConfig)
            // Logging is not null when absent: its level falls back to OFF.
            assertEquals(Severity.OFF, logging!!.logLevel)
        }
        val parsedTask = data.features.tasks!!.single()
        assertNull(parsedTask.dataEndpoint)
        // Without the flags, backoff and manual execution are off, consent is required, and the
        // type is ROLLING_WINDOW.
        assertEquals(TaskSchedule(0, 1, 1, false, false, true, "ROLLING_WINDOW"), parsedTask.schedule)
        // With no tasks key, the list is null rather than empty.
        assertNull(success(text("{}")).features.tasks)
    }

    @Test
    fun badTextGivesConfigErrorWithTheReason() {
        // Whitespace alone counts as blank.
        assertEquals("Cannot construct config from blank string", reason(" \n\t"))
        // A missing required content key, a task without jobs and an unknown log level each give a
        // reason that names the key or the value.
        assertTrue(reason(text("{}", "config_hash")).contains("config_hash"))
        val taskWithoutJobs = """{"name":"t","schedule":{"initial_delay_in_ms":0,"repeat_period_in_ms":1,"repeat_count":1},
            "execution_triggers":[],"interruption_triggers":[]}"""
        assertTrue(reason(text("""{"tasks":[$taskWithoutJobs]}""")).contains("jobs"))
        assertTrue(reason(text("""{"logging":{"log_level":"LOUD"}}""")).contains("LOUD"))
        // Truncated JSON still gives a reason, not an exception.
        assertTrue(reason("{\"content\":").isNotEmpty())
    }

    private companion object {
        /**
         * Its size must equal the constructor's parameter count, since newInstance takes one value
         * per key.
         */
        val BACKGROUND_KEYS = listOf("udp_wifi_enabled", "location_expiration_duration_ms", "udp_wifi_delay",
            "speed_oneshot_enabled", "location_update_interval_ms", "speed_cell_period", "speed_wifi_enabled",
            "location_num_updates", "core_period_standard", "location_update_fastest_interval_ms",
            "core_max_period_check_ms", "core_period_faster", "core_delay_faster", "fused_location_provider_enabled",
            "speed_cell_enabled", "core_delay_fastest", "udp_wifi_period", "crashreporter_enabled", "udp_cell_enabled",
            "core_period_slower", "udp_cell_period", "target_dt_delta_interval", "core_session_enabled",
            "udp_probability_post_speed", "core_enabled", "core_delay_slower", "speed_oneshot_delay_ms",
            "location_power_balanced_probability", "speed_wifi_period", "core_delay_standard", "speed_wifi_delay",
            "speed_cell_delay", "video_probability_post_speed", "core_period_fastest", "udp_cell_delay", "in_call_enabled")
    }
}
