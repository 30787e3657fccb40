/*
 * Robolectric tests of the SDK's config path: loading an encrypted API secret, downloading and
 * applying a config from a local HTTP server that serves configFile, how often a download may
 * reach the server, and how SdkConfigRepository writes its state and reads it back. Tests that use
 * ServiceLocator first hand it the Robolectric application, while the others build their own
 * store, repository and downloader. The server's request counter is read before each step, so only
 * its change is checked.
 */
package app.config

import android.app.Application
import app.config.json.ConfigJsonConverter
import app.config.model.ConfigMapResponse
import app.device.ServiceLocator
import app.location.SdkConfigRepository
import app.receiver.store.SettingsStore
import app.sdk.core.ConfigDownloader
import app.sdk.core.config.FrontTaskControllerImpl
import app.sdk.core.device.reporting.ICrashReporter
import app.sdk.core.model.ApiSecrets
import app.sdk.core.network.ConfigFetcher
import app.sdk.data.network.NetworkConfig
import app.settings.level.Severity
import app.settings.storage.KeyValueStore
import app.task.scheduling.SchedulerFacade
import meteor.test.and.grade.internet.connection.speed.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.ConfigServer
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigDownloadTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Tests that download write the config the server should answer with into this file first.
     */
    private val configFile = File.createTempFile("config", ".json").apply { deleteOnExit() }
    // The config server stand-in on a free loopback port; the secrets name it
    private val server = ConfigServer.start(0, configFile.toPath())
    /**
     * Both the secrets and the config's data endpoint point at this base.
     */
    private val base = "http://${server.address.hostString}:${server.address.port}"
    /**
     * Runs each task on the calling thread, so a store or repository write is finished before the
     * next assert.
     */
    private val sync = Executor { it.run() }

    @After
    fun stopServer() = server.stop(0)

    /**
     * Its last two values are URLs on the local server: the config path and the server's data
     * path.
     */
    private fun secrets(clientId: String = "client-1") =
        ApiSecrets("hmac", clientId, "secret-1", "code", "", "$base/config", base + ConfigServer.DATA_PATH)

    /**
     * The config has one task, upload, a config_id of 7, and newSdk as new_sdk_enabled, which the
     * repository test shows switching isJobSchedulerEnabled on.
     */
    private fun config(newSdk: Boolean) = """{"content":{"lastModifiedAt":"2024-05-01","metaId":1,"config_id":7,
        "config_hash":"h","config":{"sdk_config":{"current_sdk_enabled":true,"new_sdk_enabled":$newSdk},
        "tasks":[{"name":"upload","data_endpoint":"$base/data","schedule":{"initial_delay_in_ms":3600000,
        "repeat_period_in_ms":3600000,"repeat_count":1},"jobs":["SEND_RESULTS"],"execution_triggers":[],
        "interruption_triggers":[]}]}}}"""

    /**
     * The counter is shared by all tests, so each test compares against a value read beforehand.
     */
    private fun requests() = ConfigServer.configRequests.get()

    @Test
    fun secretLoadsIsStoredAndMalformedOnesAreRefused() {
        ServiceLocator.setApplication(app)
        val loader = ServiceLocator.apiSecretsLoader()
        val codec = loader.secretsCryptor
        // A secret encrypted with the loader's own codec must load. The encrypted text is stored
        // as it is under sdk_secret, and the decrypted secrets become the settings model.
        val secret = codec.encryptSecret(secrets())!!
        loader.loadApiSecrets(secret)
        assertEquals(secret, ServiceLocator.getKeyValueStore().getString("sdk_secret", null))
        assertEquals(secrets(), ServiceLocator.getSecureInfoRepository().settingsModel)

        // Eight parts under another secret's key decrypt to nothing; seven parts are not the codec's form.
        val otherKey = codec.encryptSecret(secrets("client-2"))!!.substringBefore("&")
        loader.loadApiSecrets(otherKey + "&" + secret.substringAfter("&"))
        // runCatching is used because a malformed secret may throw. The asserts after it show that
        // neither bad secret changed the stored one.
        runCatching { loader.loadApiSecrets(secret.substringBeforeLast("&")) }
        assertEquals(secret, ServiceLocator.getKeyValueStore().getString("sdk_secret", null))
        assertEquals(secrets(), ServiceLocator.getSecureInfoRepository().settingsModel)

        // The app's own secret loads and names the stand-in's data path.
        assertTrue(codec.decryptSecret(app.getString(R.string.sdk_api_secret))!!.seventh.endsWith(ConfigServer.DATA_PATH))
    }

    @Test
    fun downloadAppliesTheConfigAtMostOnceADay() {
        ServiceLocator.setApplication(app)
        configFile.writeText(config(newSdk = true))
        val loader = ServiceLocator.apiSecretsLoader()
        loader.loadApiSecrets(loader.secretsCryptor.encryptSecret(secrets())!!)
        val updater = ServiceLocator.getFrontConfigUpdater()
        val url = updater.endpoints.configUrl()!!
        val before = requests()

        // The first download makes one request, stores config 7 under front and schedules its one
        // task, upload.
        updater.downloadConfig(url)
        assertEquals(before + 1, requests())
        assertEquals(7, ServiceLocator.getConfigRepository().loadConfig("front")!!.configId)
        assertTrue(SchedulerFacade.isJobSchedulerAvailable())
        assertEquals(listOf("upload"), ServiceLocator.jobScheduler.taskRepository.getScheduledTasks().map { it.taskName })

        // A second call on the same day makes no request.
        updater.downloadConfig(url)
        assertEquals(before + 1, requests())
        // Setting the front timestamp back two days lets the next call fetch again, so the
        // once-a-day limit is read from this key.
        ServiceLocator.getKeyValueStore().putLong("front", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2))
        updater.downloadConfig(url)
        assertEquals(before + 2, requests())
    }

    @Test
    fun downloaderNeedsSecretsReportsARefusalAndIgnoresAnswersWhileDisabled() {
        ServiceLocator.setApplication(app)
        configFile.writeText(config(newSdk = false))
        // A store file of its own keeps this downloader apart from the ServiceLocator's state.
        val store = KeyValueStore(app, "downloader-test.json", HashMap(), sync)
        val repository = SdkConfigRepository(store, ConfigJsonConverter(), sync)
        val settings = SettingsStore(store)
        val logged = ArrayList<String?>()
        val reporter = object : ICrashReporter {
            override fun log(logLevel: Severity, message: String?) { logged.add(message) }
            override fun report(e: Throwable) { logged.add(e.toString()) }
        }
        val controller = FrontTaskControllerImpl(ConfigJsonConverter(), repository, ServiceLocator.getDateTimeRepository())
        val downloader = ConfigDownloader(repository, settings, controller, ConfigFetcher(settings), reporter, NetworkConfig())
        val before = requests()

        // With no secrets set, the download reports nothing.
        downloader.downloadConfig("$base/config")
        assertTrue(logged.isEmpty())
        // Without a client id the server answers 401, an unknown error that is reported.
        settings.settingsModel = secrets(clientId = "")
        downloader.downloadConfig("$base/config")
        assertTrue(logged.single()!!.contains("401"))
        settings.settingsModel = secrets()
        repository.setEnabled(false)
        downloader.downloadConfig("$base/config")
        // Over the three calls the request count rises by one only. While the repository is
        // disabled, no front config is saved.
        assertEquals(before + 1, requests())
        assertNull(repository.loadConfig("front"))
    }

    @Test
    fun repositoryReadsSavedConfigAndEnabledFlagBack() {
        // Each call builds a new repository over the same file and loads it, so the second
        // repository sees only what the first one wrote.
        fun repository() = SdkConfigRepository(KeyValueStore(app, "repository-test.json", HashMap(), sync),
            ConfigJsonConverter(), sync).apply { loadConfigs() }
        // A new repository is enabled, has no tasks, and has the job scheduler off.
        val empty = repository()
        assertTrue(empty.isEnabled())
        assertFalse(empty.hasTask("upload"))
        assertFalse(empty.isJobSchedulerEnabled())

        empty.saveConfig("front", ConfigJsonConverter().parseConfig(config(newSdk = true)) as ConfigMapResponse.Success)
        empty.setEnabled(false)
        val reloaded = repository()
        assertFalse(reloaded.isEnabled())
        assertTrue(reloaded.hasTask("upload"))
        assertFalse(reloaded.hasTask("other"))
        assertTrue(reloaded.isJobSchedulerEnabled())
    }
}
