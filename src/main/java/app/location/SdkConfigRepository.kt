package app.location

import app.config.json.ConfigMapper
import app.config.model.ConfigData
import app.config.model.ConfigMapResponse
import app.receiver.store.ReceiverSource
import app.settings.storage.contract.StorageContract
import java.util.concurrent.Executor

//<--- Класс для сохранения, загрузки конфигов сдк фронта и бэка
class SdkConfigRepository(val keyValueStore: StorageContract,
                          private val configMapper: ConfigMapper,
                          private val executor: Executor) : ReceiverSource {

    /**
     * Set by saveConfig whatever the type is, and by loadConfigs from the "back" key (else "front").
     */
    override var backConfig: ConfigData? = null
    private var frontConfig: ConfigData? = null
    private var enabled: Boolean = true

    //сохранение конфигов
    fun saveConfig(type: String, configMapResponse: ConfigMapResponse.Success) {
        // The in-memory config changes even when the JSON is empty and nothing is stored.
        backConfig = configMapResponse.configData
        val json: String = configMapper.serializeConfig(configMapResponse) as String
        // Stored under "sdk_config_json-" plus the type, for example "sdk_config_json-back".
        if (json.isNotEmpty()) keyValueStore.putString(
            "sdk_config_json-" + type, json)
    }

    //загружает хранимые значения конфигов
    fun loadConfigs() {
        frontConfig = loadConfig("front")
        // The downloaded config is saved as "front": with no stored back config it is the one in force.
        backConfig = loadConfig("back") ?: frontConfig
        // Defaults to true when nothing has been stored yet.
        setEnabled(keyValueStore.getBoolean("sdk_enabled", true))
    }

    //возвращает текущее значение sdk_enabled
    fun isEnabled(): Boolean {
        executor.execute { keyValueStore.getBoolean("sdk_enabled", true) }
        return enabled
    }

    //возвращает из хранилища конфиг sdk
    fun loadConfig(name: String): ConfigData? {
        val json: String? = keyValueStore.getString("sdk_config_json-" + name, null)
        if (json != null) {
            // Stored JSON must map to Success, or the cast throws.
            val mapped: ConfigMapResponse = configMapper.parseConfig(json) as ConfigMapResponse
            return (mapped as ConfigMapResponse.Success).configData
        } else return null
    }

    //поиск в конфиге бэка задачи с данным наименованием
    fun hasTask(taskName: String): Boolean {
        val features = backConfig?.features
        // False when there is no back config or its task list is null or empty.
        return (features?.tasks?.isNotEmpty() ?: false) &&
               (features?.tasks?.any {task -> task.name == taskName} ?: false)
    }

    //возвращает конфиг фронта
    fun getFrontConfig(): ConfigData? { return frontConfig }

    // The JobScheduler path is taken when the back config's sdk_config turns the new SDK on.
    override fun isJobSchedulerEnabled(): Boolean = backConfig?.features?.sdkConfig?.newSdkEnabled ?: false

    //сохраняет значение sdk_enabled в хранилище
    fun setEnabled(value: Boolean) {
        // The in-memory value changes at once; storage is written later on the executor.
        enabled = value
        executor.execute { keyValueStore.putBoolean("sdk_enabled", value) }
    }
}
