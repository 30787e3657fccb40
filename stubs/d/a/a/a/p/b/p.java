// Stand-in for a crash kit's executor shutdown runnable (d.a.a.a.p.b.p), which no registry serves:
// shuts the executor down, waits up to the given time for its tasks, then stops what still runs.
package d.a.a.a.p.b;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class p implements Runnable {
    private final String serviceName;
    private final ExecutorService service;
    private final long terminationTimeout;
    private final TimeUnit timeUnit;

    public p(String serviceName, ExecutorService service, long terminationTimeout, TimeUnit timeUnit) {
        this.serviceName = serviceName;
        this.service = service;
        this.terminationTimeout = terminationTimeout;
        this.timeUnit = timeUnit;
    }

    @Override
    public void run() {
        try {
            Log.d("ExecutorShutdown", "Executing shutdown hook for " + serviceName);
            service.shutdown();
            if (!service.awaitTermination(terminationTimeout, timeUnit)) {
                Log.d("ExecutorShutdown", serviceName + " did not shut down in the allocated time. Requesting immediate shutdown.");
                service.shutdownNow();
            }
        } catch (InterruptedException e) {
            Log.d("ExecutorShutdown", "Interrupted while waiting for " + serviceName + " to shut down. Requesting immediate shutdown.");
            service.shutdownNow();
        }
    }
}
