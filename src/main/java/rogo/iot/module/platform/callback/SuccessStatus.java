package rogo.iot.module.platform.callback;

/**
 * Reports only whether an operation succeeded, as one boolean.
 */
public interface SuccessStatus {
    void onStatus(boolean success);
}
