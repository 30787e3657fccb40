// Stand-in for a crash kit's thread factory (d.a.a.a.p.b.o), which no registry serves: names each
// new thread the template followed by the next value of the shared counter.
package d.a.a.a.p.b;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class o implements ThreadFactory {
    private final String threadNameTemplate;
    private final AtomicLong count;

    public o(String threadNameTemplate, AtomicLong count) {
        this.threadNameTemplate = threadNameTemplate;
        this.count = count;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = Executors.defaultThreadFactory().newThread(runnable);
        thread.setName(threadNameTemplate + count.getAndIncrement());
        return thread;
    }
}
