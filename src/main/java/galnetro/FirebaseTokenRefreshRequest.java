/*
 * Exchanges a Firebase refresh token for new tokens by posting a form to the Google secure token
 * service, and on a 400 response falls back once to a server renew-token call for the user. The
 * constructor builds the whole request, so callers only need to hand the object to the HTTP
 * handler. A successful fallback reply is passed to this object's own onResult. Failures from the
 * fallback, and any error that doesn't qualify for it, go to the subclass's onRefreshFailed.
 */
package galnetro;

import java.util.HashMap;

import rogo.iot.module.cloudapi.api.IoTApiHandler;
import rogo.iot.module.cloudapi.http.IoTHttpRequest;
import rogo.iot.module.platform.ILogR;

public abstract class FirebaseTokenRefreshRequest extends IoTHttpRequest {
    private String logTag = "ApiRefreshToken";
    private final String tokenUrlFormat = "https://securetoken.googleapis.com/v1/token?key=%s";
    String userId;
    String apiKey;
    String idToken;
    String refreshToken;
    /**
     * Cleared before the fallback is sent, so a later 400 on this object reports failure instead
     * of starting another renewal.
     */
    boolean retryAllowed = true;
    public FirebaseTokenRefreshRequest(String firebaseKey, String apiKey, String refreshToken, String idToken, String userId) {
        this.userId = userId;
        this.apiKey = apiKey;
        this.idToken = idToken;
        this.refreshToken = refreshToken;
        this.addUrl(String.format(tokenUrlFormat, firebaseKey));
        HashMap<String, String> formBody = new HashMap<>();
        formBody.put("grant_type", "refresh_token");
        formBody.put("refresh_token", refreshToken);
        addPostFormBody(formBody);
    }

    @Override
    public void onError(int statusCode, String errCode) {
        ILogR.D(logTag, "onError", statusCode, errCode);
        // The fallback needs a user id: a 400 with a null userId, or any non-400 status, goes
        // straight to onRefreshFailed.
        if (statusCode == 400 && userId != null && retryAllowed) {
            retryAllowed = false;
            // retry once by renewing the token for the user through the server
            IoTHttpRequest request = new IoTHttpRequest() {
                @Override
                public void onResult(String response) {
                    FirebaseTokenRefreshRequest.this.onResult(response);
                }

                @Override
                public void onError(int statusCode, String errorCode) {
                    onRefreshFailed(statusCode, errorCode);
                }
            };
            String url = "https://voicefulfillment.example/api/v1/" + String.format("authen/user/renewtoken?key=%s&from=%d", apiKey, 1);
            request.addUrl(url);
            String body = "{\"id\":\"" + this.userId + "\"}";
            request.addPostBody(body);
            // The idToken given to the constructor authorizes the renewal, while apiKey travels in
            // the query string.
            request.addHeader("Authorization", "Bearer " + idToken);
            IoTApiHandler.instance().callHttpRequest(request);
            // Returning skips onRefreshFailed here, because the outcome now comes from the inner
            // request's callbacks.
            return;
        }
        onRefreshFailed(statusCode, errCode);
    }


    protected abstract void onRefreshFailed(int statusCode, String errCode);

}
