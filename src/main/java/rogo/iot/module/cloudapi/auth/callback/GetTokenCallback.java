/*
 * Gets an access token with its type, or an error code and message.
 */
package rogo.iot.module.cloudapi.auth.callback;

public interface GetTokenCallback {
    void onAccessToken(String tokenType, String accessToken);
    void onGetTokenFailure(int errorCode, String errorMessage);
}
