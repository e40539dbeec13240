/*
 * Reports an auth request's success, or failure with an error code and message.
 */
package rogo.iot.module.cloudapi.auth.callback;

public interface AuthRequestCallback {
    void onSuccess();
    void onFailure(int errorCode, String message);
}
