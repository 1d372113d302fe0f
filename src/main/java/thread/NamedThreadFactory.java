/*
 * Builds threads through the JDK default factory, wrapping each task in PriorityRunnable and
 * giving every thread one fixed name.
 */
package thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import kotlin.jvm.internal.Intrinsics;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final String threadName;

    public NamedThreadFactory(String threadName) {
        // Throws at construction if the name is null.
        Intrinsics.checkNotNull(threadName, "Name must not be null");
        this.threadName = threadName;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread newThread = defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        // Replaces the default numbered name, so all threads from this factory share one name.
        newThread.setName(threadName);
        return newThread;
    }
}
