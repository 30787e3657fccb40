/*
 * A StoreHook holding a private map from Long keys to JobParameters.
 */
package app.location

import android.app.job.JobParameters
import app.receiver.store.StoreHook

class JobParametersRegistry : StoreHook {
    private val jobParameters = HashMap<Long, JobParameters>()
}
