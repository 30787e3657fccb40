/*
 * Builds and caches SDK components on first request, extending SdkComponents and using its getters
 * for data sources, tables and repositories. Each getter checks its nullable field, constructs the
 * component and any missing dependencies, stores them, then returns the stored instance. Later
 * calls therefore reuse the same objects. Intermediate parts such as the task mappers, the
 * active-task repository and the config initialiser are kept in their own fields, so each is built
 * at most once.
 */
package app.device

import app.crash.CrashReporterImpl
import app.device.reporting.CrashReporter
import app.location.ContentRepositoryImpl
import task.binder.BinderFactory
import app.sdk.core.FrontConfigUpdater
import app.scheduling.FrontTaskController
import app.sdk.core.config.FrontTaskControllerImpl
import app.sdk.core.database.model.JobResultTaskInfo
import app.sdk.core.database.model.TaskInfo
import app.sdk.core.mapper.TaskMapper
import app.sdk.core.domain.model.TaskResult
import app.task.JobResultTaskInfoMapper
import app.task.TaskInfoMapper

object ServiceLocator : SdkComponents() {

    private var binderFactory: BinderFactory? = null
    private var taskInfoMapper: TaskMapper<in TaskInfo, TaskResult>? = null
    private var jobResultTaskInfoMapper: TaskMapper<in JobResultTaskInfo, TaskResult>? = null
    private var activeTasksRepository: ContentRepositoryImpl? = null
    private var crashReporter: CrashReporter? = null
    private var frontConfigInitialiser: FrontTaskController? = null
    private var frontConfigUpdater: FrontConfigUpdater? = null

    /**
     * Building the factory first builds the active-task repository, which needs both mappers plus
     * the task, active-task and job-result tables; an already cached repository is reused as is.
     */
    fun getBinderFactory(): BinderFactory {
        if (binderFactory == null) {
            if (activeTasksRepository == null) {
                val dataSource = getDataSource()
                if (taskInfoMapper == null) {
                    taskInfoMapper = TaskInfoMapper()
                }
                // Local copies shadow the fields, so the non-null values can be passed on without
                // further !! checks.
                val taskInfoMapper = taskInfoMapper!!
                if (jobResultTaskInfoMapper == null) {
                    jobResultTaskInfoMapper = JobResultTaskInfoMapper()
                }
                val jobResultTaskInfoMapper = jobResultTaskInfoMapper!!
                val taskTable = getTaskTable()
                val activeTaskTable = getActiveTaskTable()
                val jobResultTable = getJobResultTable()
                activeTasksRepository = ContentRepositoryImpl(dataSource
                    ,taskInfoMapper
                    , jobResultTaskInfoMapper
                    , activeTaskTable
                    , taskTable
                    , jobResultTable
                )
            }
            binderFactory = BinderFactory(activeTasksRepository!!
            )
        }
        return binderFactory!!
    }

    /**
     * Overrides the base getter; the config initialiser it needs is built on first use and cached
     * in its own field.
     */
    override fun getFrontConfigUpdater(): FrontConfigUpdater {
        if (frontConfigUpdater == null) {
            val configRepository = getConfigRepository()
            val secureInfoRepository = getSecureInfoRepository()
            if (frontConfigInitialiser == null) {
                frontConfigInitialiser = FrontTaskControllerImpl(getConfigMapper(), getConfigRepository(), getDateTimeRepository())
            }
            val frontConfigInitialiser = frontConfigInitialiser!!
            frontConfigUpdater = FrontConfigUpdater(
                configRepository,
                secureInfoRepository,
                frontConfigInitialiser,
                getDownloadRepository(),
                getCrashReporter(),
                getDownloadSettings()
            )
        }
        return frontConfigUpdater!!
    }

    override fun getCrashReporter(): CrashReporter {
        if (crashReporter == null) {
            // Built from the application and the base class's secure-info, device-id and config
            // getters.
            crashReporter = CrashReporterImpl(getApplication(), getSecureInfoRepository(), getDeviceIdProvider(), getConfigRepository())
        }
        return crashReporter!!
    }
}
