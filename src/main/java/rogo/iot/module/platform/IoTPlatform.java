/*
 * Each call creates a new single-thread executor, so runnables posted to one handler run one at a
 * time, in order. Its thread is a daemon, so it does not keep the JVM alive.
 */
package rogo.iot.module.platform;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IoTPlatform {
    public static IoTRunnableHandler facRunnableHandler() {
        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "IoTRunnableHandler");
            thread.setDaemon(true);
            return thread;
        });
        return executor::execute;
    }
}
