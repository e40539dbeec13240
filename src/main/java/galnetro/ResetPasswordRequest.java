/*
 * Sends a reset code, with a new password when one is given, under app key and secret headers. The
 * reply is decoded with Gson into a token response for the subclass, and decoding failures are
 * routed to onError with status -1.
 */
package galnetro;

import com.google.gson.Gson;

import org.json.JSONObject;

import rogo.iot.module.cloudapi.http.IoTHttpRequest;

public abstract class ResetPasswordRequest extends IoTHttpRequest {
    private final String resetBodyWithPasswordFormat = "{\"code\":%s, \"newpassword\":%s}";
    private final String codeBodyFormat = "{\"code\":%s}";
    public ResetPasswordRequest(String appKey, String appSecret, String code, String newpassword) {
        this.addUrl(AuthUrls.resetPasswordUrl);

        this.addHeader("x-appkey",  appKey)
        .addHeader("x-appsecret",  appSecret);

        String body;
        // A null newpassword sends only the code, e.g. {"code":"123"}; otherwise both fields are
        // sent, each quoted and escaped.
        if (newpassword != null)
            body = String.format(resetBodyWithPasswordFormat, JSONObject.quote(code), JSONObject.quote(newpassword));
        else
            body = String.format(codeBodyFormat, JSONObject.quote(code));

        this.addPostBody(body);
    }

    @Override
    public void onResult(String s) {
        try {
            Gson gson = new Gson();
            // Gson returns null rather than throwing for an empty reply, so handleResetResult can
            // receive null.
            AuthModels.TokenResponse tokenResponse = gson.fromJson(s, AuthModels.TokenResponse.class);
            handleResetResult(tokenResponse);
        } catch (Exception ex) {
            // -1 marks a local parse failure, not an HTTP status.
            onError(-1, ex.getMessage());
        }
    }

    protected abstract void handleResetResult(AuthModels.TokenResponse tokenResponse);
}
