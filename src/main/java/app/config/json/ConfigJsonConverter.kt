/*
 * Converts remote configuration between a JSON string and ConfigMapResponse values. parseConfig
 * reads metadata from the top-level content object and passes its nested config object to
 * parseRemoteConfig. parseRemoteConfig builds ConfigFeatures from optional background, tasks,
 * location, sdk_config and logging sections. serializeConfig walks the same structure the other
 * way using the same key names, so the two must change together. The list extensions move task
 * jobs and triggers between string lists and JSONArray. No state is kept between calls; every call
 * builds its own JSON objects.
 */
package app.config.json

import app.config.model.BackgroundConfig
import app.config.model.ConfigData
import app.config.model.ConfigFeatures
import app.config.model.ConfigMapResponse
import app.config.model.ConfigTask
import app.config.model.LocationConfig
import app.config.model.LoggingConfig
import app.config.model.SdkConfig
import app.config.model.TaskSchedule
import app.settings.level.Severity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Both ConfigMapper methods take and return Any: parseConfig expects a String and returns a
 * ConfigMapResponse, and serializeConfig expects a Success and returns a String.
 */
class ConfigJsonConverter: ConfigMapper {
    override fun parseConfig(input: Any): Any {
        // The cast runs outside the try, so a non-String input throws ClassCastException instead
        // of returning a ConfigError. Blank or whitespace-only text is rejected before any JSON
        // parsing.
        if ((input as String).isBlank()) {
            return ConfigMapResponse.ConfigError("Cannot construct config from blank string")
        }
        // Any exception from here on is returned as a ConfigError rather than thrown. That
        // includes a JSONException for malformed text, a missing required key or a wrong value
        // type, and an unknown log level from parseRemoteConfig.
        return try {
            val jsonObj = JSONObject(input)
            val contentObj = jsonObj.getJSONObject(CONTENT)
            // ConfigData takes these arguments by position, so their order must follow its
            // constructor. cohort_id is the only content field read with opt and may be absent;
            // the rest are required.
            ConfigMapResponse.Success(
                ConfigData(
                    contentObj.getString(LAST_MODIFIED_AT),
                    contentObj.getInt(META_ID),
                    contentObj.getInt(CONFIG_ID),
                    contentObj.getString(CONFIG_HASH),
                    contentObj.optString(COHORT_ID),
                    parseRemoteConfig(contentObj.getJSONObject(CONFIG))
                )
            )
        } catch (e: Exception) {
            // The message is the exception's toString, so it carries the exception class name as
            // well as its message.
            ConfigMapResponse.ConfigError(e.toString())
        }
    }


    /**
     * Only a Success is serialized; any other value, a ConfigError included, gives an empty
     * string. The output nests metadata and a config object under content, the layout parseConfig
     * reads.
     */
    override fun serializeConfig(input: Any): Any {
        return when (input) {
            is ConfigMapResponse.Success -> {
                val remoteConfig = input.configData

                val contentObj = JSONObject().apply {
                    put(LAST_MODIFIED_AT, remoteConfig.lastModifiedAt)
                    put(META_ID, remoteConfig.metaId)
                    put(CONFIG_ID, remoteConfig.configId)
                    put(CONFIG_HASH, remoteConfig.configHash)
                    put(COHORT_ID, remoteConfig.cohortId)
                }
                // Each section is put even when its source is null. org.json's put with a null
                // value leaves the key out, and parseRemoteConfig reads that as a missing section.
                val featuresObj = JSONObject()
                with(remoteConfig.features) {
                    // These key names must match the ones parseRemoteConfig reads. Every
                    // background field is read there with get, so one renamed key here makes the
                    // section unreadable and the whole parse fails.
                    featuresObj.put("background", background?.let { background->
                        JSONObject().apply {
                            put("udp_wifi_enabled", background.udpWifiEnabled)
                            put("location_expiration_duration_ms", background.locationExpirationDurationMs)
                            put("udp_wifi_delay", background.udpWifiDelay)
                            put("speed_oneshot_enabled", background.speedOneshotEnabled)
                            put("location_update_interval_ms", background.locationUpdateIntervalMs)
                            put("speed_cell_period", background.speedCellPeriod)
                            put("speed_wifi_enabled", background.speedWifiEnabled)
                            put("location_num_updates", background.locationNumUpdates)
                            put("core_period_standard", background.corePeriodStandard)
                            put("location_update_fastest_interval_ms", background.locationUpdateFastestIntervalMs)
                            put("core_max_period_check_ms", background.coreMaxPeriodCheckMs)
                            put("core_period_faster", background.corePeriodFaster)
                            put("core_delay_faster", background.coreDelayFaster)
                            put("fused_location_provider_enabled", background.fusedLocationProviderEnabled)
                            put("speed_cell_enabled", background.speedCellEnabled)
                            put("core_delay_fastest", background.coreDelayFastest)
                            put("udp_wifi_period", background.udpWifiPeriod)
                            put("crashreporter_enabled", background.crashreporterEnabled)
                            put("udp_cell_enabled", background.udpCellEnabled)
                            put("core_period_slower", background.corePeriodSlower)
                            put("udp_cell_period", background.udpCellPeriod)
                            put("target_dt_delta_interval", background.targetDtDeltaInterval)
                            put("core_session_enabled", background.coreSessionEnabled)
                            put("udp_probability_post_speed", background.udpProbabilityPostSpeed)
                            put("core_enabled", background.coreEnabled)
                            put("core_delay_slower", background.coreDelaySlower)
                            put("speed_oneshot_delay_ms", background.speedOneshotDelayMs)
                            put("location_power_balanced_probability", background.locationPowerBalancedProbability)
                            put("speed_wifi_period", background.speedWifiPeriod)
                            put("core_delay_standard", background.coreDelayStandard)
                            put("speed_wifi_delay", background.speedWifiDelay)
                            put("speed_cell_delay", background.speedCellDelay)
                            put("video_probability_post_speed", background.videoProbabilityPostSpeed)
                            put("core_period_fastest", background.corePeriodFastest)
                            put("udp_cell_delay", background.udpCellDelay)
                            put("in_call_enabled", background.inCallEnabled)
                        }
                    })
                    // Each task becomes an object holding name, an optional data_endpoint, a
                    // schedule object and three string arrays, the shape parseRemoteConfig expects
                    // for each tasks entry.
                    featuresObj.put(
                        "tasks",
                        tasks?.let { tasks ->
                            val tasksArray = JSONArray()
                            tasks.forEach { task ->
                                tasksArray.put(
                                    JSONObject().apply {
                                        put("name", task.name)
                                        // A null endpoint leaves the key out; parseRemoteConfig
                                        // checks has and restores it as null.
                                        put("data_endpoint", task.dataEndpoint)

                                        val schedule = task.schedule

                                        // All seven schedule fields are written, including the
                                        // four the parser would default when absent.
                                        put(
                                            "schedule",
                                            JSONObject().apply {
                                                put("initial_delay_in_ms", schedule.initialDelayInMs)
                                                put("repeat_period_in_ms", schedule.repeatPeriodInMs)
                                                put("repeat_count", schedule.repeatCount)

                                                put("backoff_enabled", schedule.backoffEnabled)
                                                put("manual_execution", schedule.manualExecution)
                                                put("consent_required", schedule.consentRequired)
                                                put("schedule_type", schedule.scheduleType)
                                            }
                                        )

                                        // toJsonArray is the member extension below; it keeps list
                                        // order.
                                        put(
                                            "jobs",
                                            task.jobs.toJsonArray()
                                        )
                                        put(
                                            "execution_triggers",
                                            task.executionTriggers.toJsonArray()
                                        )
                                        put(
                                            "interruption_triggers",
                                            task.interruptionTriggers.toJsonArray()
                                        )
                                    }
                                )
                            }
                            tasksArray
                        }
                    )
                    // Written only when present; the parser needs all three fields once the
                    // section exists.
                    featuresObj.put(
                        "location",
                        location?.let {
                                JSONObject().apply {
                                    put("freshness_time_in_ms", it.freshnessTimeInMs)
                                    put("update_interval_ms", it.updateIntervalMs)
                                    put("distance_freshness_in_meters", it.distanceFreshnessInMeters)
                                }
                            }
                    )
                    // Both flags are required by the parser whenever sdk_config exists.
                    featuresObj.put("sdk_config", sdkConfig?.let {
                        JSONObject().apply {
                            put("current_sdk_enabled", it.currentSdkEnabled)
                            put("new_sdk_enabled", it.newSdkEnabled)
                        }
                    })
                    // A missing logging config still writes an OFF level, matching the OFF default
                    // parseRemoteConfig uses when the section is absent. The present case writes
                    // the enum name, the form Severity.valueOf reads back.
                    featuresObj.put(
                        "logging",
                        logging?.let {
                            JSONObject().apply {
                                put("log_level", it.logLevel.name)
                            }
                        } ?: JSONObject().apply {
                            put("log_level", Severity.OFF)
                        }
                    )
                }

                // The features go under config inside content, the object parseConfig hands to
                // parseRemoteConfig.
                contentObj.put(CONFIG, featuresObj)

                // Wraps content in the outer object and returns the JSON text as a String.
                JSONObject().apply {
                        put(CONTENT, contentObj)
                    }.toString()
                }
            else -> ""
        }
    }

    /**
     * Copies each string into a new JSONArray in list order; an empty list gives an empty array
     * rather than null.
     */
    fun List<String>.toJsonArray(): JSONArray {
        val tasksArray = JSONArray()
        forEach { job ->
            tasksArray.put(job)
        }
        return tasksArray
    }

    /**
     * Reads indices 0 until length in order into a new list; an empty array gives an empty list.
     * getString can throw JSONException, which the annotation declares for Java callers.
     */
    @Throws(JSONException::class)
    fun JSONArray.toStringList(): ArrayList<String> {
        val strList = ArrayList<String>()
        (0 until length()).forEach {
            strList.add(getString(it))
        }
        return strList
    }

    /**
     * A section that is missing or not an object gives null, or OFF for logging. Once a section is
     * present, every field read with get is required, and a missing one throws, which parseConfig
     * turns into a ConfigError.
     */
    fun parseRemoteConfig(featuresObj: JSONObject): ConfigFeatures {

        // All background fields are required; one absent key fails the whole parse, not just this
        // section.
        val background = featuresObj.optJSONObject("background")?.let {
            BackgroundConfig(
                udpWifiEnabled = it.getBoolean("udp_wifi_enabled"),
                locationExpirationDurationMs = it.getLong("location_expiration_duration_ms"),
                udpWifiDelay = it.getLong("udp_wifi_delay"),
                speedOneshotEnabled = it.getBoolean("speed_oneshot_enabled"),
                locationUpdateIntervalMs = it.getLong("location_update_interval_ms"),
                speedCellPeriod = it.getLong("speed_cell_period"),
                speedWifiEnabled = it.getBoolean("speed_wifi_enabled"),
                locationNumUpdates = it.getInt("location_num_updates"),
                corePeriodStandard = it.getLong("core_period_standard"),
                locationUpdateFastestIntervalMs = it.getLong("location_update_fastest_interval_ms"),
                coreMaxPeriodCheckMs = it.getLong("core_max_period_check_ms"),
                corePeriodFaster = it.getLong("core_period_faster"),
                coreDelayFaster = it.getLong("core_delay_faster"),
                fusedLocationProviderEnabled = it.getBoolean("fused_location_provider_enabled"),
                speedCellEnabled = it.getBoolean("speed_cell_enabled"),
                coreDelayFastest = it.getLong("core_delay_fastest"),
                udpWifiPeriod = it.getLong("udp_wifi_period"),
                crashreporterEnabled = it.getBoolean("crashreporter_enabled"),
                udpCellEnabled = it.getBoolean("udp_cell_enabled"),
                corePeriodSlower = it.getLong("core_period_slower"),
                udpCellPeriod = it.getLong("udp_cell_period"),
                targetDtDeltaInterval = it.getLong("target_dt_delta_interval"),
                coreSessionEnabled = it.getBoolean("core_session_enabled"),
                udpProbabilityPostSpeed = it.getLong("udp_probability_post_speed"),
                coreEnabled = it.getBoolean("core_enabled"),
                coreDelaySlower = it.getLong("core_delay_slower"),
                speedOneshotDelayMs = it.getLong("speed_oneshot_delay_ms"),
                locationPowerBalancedProbability = it.getLong("location_power_balanced_probability"),
                speedWifiPeriod = it.getLong("speed_wifi_period"),
                coreDelayStandard = it.getLong("core_delay_standard"),
                speedWifiDelay = it.getLong("speed_wifi_delay"),
                speedCellDelay = it.getLong("speed_cell_delay"),
                videoProbabilityPostSpeed = it.getLong("video_probability_post_speed"),
                corePeriodFastest = it.getLong("core_period_fastest"),
                udpCellDelay = it.getLong("udp_cell_delay"),
                inCallEnabled = it.getBoolean("in_call_enabled")
            )
        }
        // Tasks keep their array order. Each entry must be an object with name, schedule, jobs,
        // execution_triggers and interruption_triggers; only data_endpoint is optional.
        val tasks = featuresObj.optJSONArray("tasks")?.let { tasks ->
            val taskList = ArrayList<ConfigTask>()
            (0 until tasks.length()).forEach {
                val taskObj = tasks.getJSONObject(it)
                val name = taskObj.getString("name")
                // An absent endpoint becomes null instead of throwing.
                val dataEndpoint = if (taskObj.has("data_endpoint")) taskObj.getString("data_endpoint") else null
                val scheduleObj = taskObj.getJSONObject("schedule")

                // A schedule needs only its initial delay, repeat period and repeat count. Given
                // just those, backoff and manual execution are off, consent is required and the
                // type is ROLLING_WINDOW.
                taskList.add(ConfigTask(
                    name = name,
                    dataEndpoint = dataEndpoint,
                    schedule = TaskSchedule(
                        initialDelayInMs = scheduleObj.getLong("initial_delay_in_ms"),
                        repeatPeriodInMs = scheduleObj.getLong("repeat_period_in_ms"),
                        repeatCount = scheduleObj.getInt("repeat_count"),
                        backoffEnabled = scheduleObj.optBoolean("backoff_enabled", false),
                        manualExecution = scheduleObj.optBoolean("manual_execution", false),
                        consentRequired = scheduleObj.optBoolean("consent_required", true),
                        scheduleType = scheduleObj.optString("schedule_type", "ROLLING_WINDOW")
                    ),
                    jobs = taskObj.getJSONArray("jobs").toStringList(),
                    executionTriggers = taskObj.getJSONArray("execution_triggers").toStringList(),
                    interruptionTriggers = taskObj.getJSONArray("interruption_triggers").toStringList()
                ))
            }
            taskList
        }
        // All three thresholds are required once the location section exists.
        val location = featuresObj.optJSONObject("location")?.let {
            LocationConfig(
                freshnessTimeInMs = it.getLong("freshness_time_in_ms"),
                updateIntervalMs = it.getLong("update_interval_ms"),
                distanceFreshnessInMeters = it.getLong("distance_freshness_in_meters")
            )
        }
        val sdkConfig = featuresObj.optJSONObject("sdk_config")?.let {
            SdkConfig(
                currentSdkEnabled = it.getBoolean("current_sdk_enabled"),
                newSdkEnabled = it.getBoolean("new_sdk_enabled")
            )
        }
        // log_level must spell a Severity constant name exactly, since valueOf is case-sensitive
        // and throws IllegalArgumentException otherwise; parseConfig returns that as a
        // ConfigError. A missing logging section defaults to OFF.
        val logging = featuresObj.optJSONObject("logging")?.let {
            LoggingConfig(Severity.valueOf(it.getString("log_level")))
        } ?: LoggingConfig(Severity.OFF)

        // logging is never null here, while the other four sections may be.
        return ConfigFeatures(
            background = background,
            tasks = tasks,
            location = location,
            logging = logging,
            sdkConfig = sdkConfig
        )
    }

    /**
     * Top-level key names shared by parseConfig and serializeConfig; their mixed camelCase and
     * snake_case spellings are part of the format both methods read and write.
     */
    private companion object {
        const val CONTENT = "content"
        const val LAST_MODIFIED_AT = "lastModifiedAt"
        const val META_ID = "metaId"
        const val CONFIG_ID = "config_id"
        const val CONFIG_HASH = "config_hash"
        const val COHORT_ID = "cohort_id"
        const val CONFIG = "config"
    }

}
