/*
 * Exchanges a token for a new one at the token grant endpoint. The subclass's handleToken receives
 * the parsed TokenResponse. Any exception from parsing or from the handler is reported through
 * onError.
 */
package galnetro;

import com.google.gson.Gson;

import rogo.iot.module.cloudapi.http.IoTHttpRequest;

public abstract class TokenGrantRequest extends IoTHttpRequest {
    public TokenGrantRequest(String refreshToken, String appKey, String appSecret, boolean isFirebase) {
        this.addUrl(AuthUrls.tokenGrantUrl)
        .addPostBody("{}")
        .addHeader("x-token", refreshToken);

        // The same x-token header holds either kind of token. The flag only sets which grant type
        // the server is told to expect.
        if (isFirebase)
            this.addHeader("x-granttype", "CUSTOM_TOKEN");
        else
            this.addHeader("x-granttype", "REFRESH_TOKEN");

        this.addHeader("x-appkey",  appKey)
        .addHeader("x-appsecret",  appSecret);

    }
    @Override
    public void onResult(String s) {
        try {
            Gson gson = new Gson();
            AuthModels.TokenResponse tokenResponse = gson.fromJson(s, AuthModels.TokenResponse.class);
            handleToken(tokenResponse);
        } catch (Exception ex) {
            onError(-1, ex.getMessage());
        }
    }

    /**
     * Called on the result path only after the response has parsed. What is stored or refreshed
     * depends on the subclass.
     */
    protected abstract void handleToken(AuthModels.TokenResponse tokenResponse);

}
