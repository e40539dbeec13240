/*
 * Accepts work to run; IoTPlatform implements it with a single-thread executor.
 */
package rogo.iot.module.platform;

public interface IoTRunnableHandler {
    void post(Runnable runnable);
}
