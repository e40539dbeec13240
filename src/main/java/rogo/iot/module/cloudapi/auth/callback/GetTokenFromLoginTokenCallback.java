/*
 * Gets an access and refresh token pair, or an error code and message.
 */
package rogo.iot.module.cloudapi.auth.callback;

public interface GetTokenFromLoginTokenCallback {
    void onSuccess(String accessToken, String refreshToken);
    void onFailure(int errorCode, String message);
}
