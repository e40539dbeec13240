/*
 * Posts a verification code with its verify id, both quoted and escaped via JSONObject.quote, and
 * leaves result handling to subclasses.
 */
package galnetro;

import org.json.JSONObject;

import rogo.iot.module.cloudapi.http.IoTHttpRequest;

public abstract class VerifyCodeRequest extends IoTHttpRequest {
    public VerifyCodeRequest(String code, String verifyId) {
        this.addUrl(AuthUrls.verifyCodeUrl);
        String body = String.format("{\"code\":%s, \"verifyId\":%s}", JSONObject.quote(code), JSONObject.quote(verifyId));
        this.addPostBody(body);
    }
}
