package app.device

import app.location.SdkConfigRepository
import app.receiver.store.BootTimeTracker
import java.util.concurrent.Executor

/**
 * First step of the SDK's start in its background process: records the start time and loads the
 * stored configs (with the enabled flag) before anything reads them, then queues the session start
 * on the SDK's executor, so that it runs after the start that called it (which runs on that
 * executor and loads the API secrets) has finished. The session manager is built only there: its
 * config updater takes the crash reporter, which reads the secrets once.
 */
class StartupHandler(
    private val dateTimeRepository: BootTimeTracker,
    private val configRepository: SdkConfigRepository,
    private val sessionManager: () -> SessionManager,
    private val executor: Executor
) {

    fun onStart() {
        dateTimeRepository.storeBootTime()
        configRepository.loadConfigs()
        executor.execute { sessionManager().start() }
    }
}
