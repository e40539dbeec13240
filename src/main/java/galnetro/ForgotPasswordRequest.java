/*
 * Asks the server to email a password reset, sending app key and secret headers, and calls onSent
 * once the reply parses as JSON.
 */
package galnetro;

import org.json.JSONObject;

import rogo.iot.module.cloudapi.http.IoTHttpRequest;
import rogo.iot.module.platform.ILogR;

public abstract class ForgotPasswordRequest extends IoTHttpRequest {
    private final String logTag = "ApiForgotPassword";
    private final String emailBodyFormat = "{\"email\":%s}";
    public ForgotPasswordRequest(String appKey, String appSecret, String email) {
        this.addUrl(AuthUrls.forgotPasswordUrl);

        this.addHeader("x-appkey",  appKey)
        .addHeader("x-appsecret",  appSecret);

        String body = String.format(emailBodyFormat, JSONObject.quote(email));
        this.addPostBody(body);
    }

    @Override
    public void onResult(String s) {
        ILogR.D(logTag, "onResult", s);
        try {
            // The parsed object is discarded, because the parse only checks that the reply is a
            // JSON object.
            new JSONObject(s);
            onSent();
        } catch (Exception ex) {
        }
    }

    protected abstract void onSent();
}
