/*
 * Generic answer: one result of type T, or an integer error code with a message.
 */
package rogo.iot.module.platform.callback;

public interface RequestCallback<T> {
    void onSuccess(T result);
    void onFailure(int errorCode, String message);
}
