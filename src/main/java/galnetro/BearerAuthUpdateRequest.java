/*
 * Base request for the bearer auth update endpoint, which sends the same Bearer token, app key and
 * app secret headers as the plain bearer request.
 */
package galnetro;

import rogo.iot.module.cloudapi.http.IoTHttpRequest;

public abstract class BearerAuthUpdateRequest extends IoTHttpRequest {
    public BearerAuthUpdateRequest(String token, String appKey, String appSecret) {
        this.addUrl(AuthUrls.bearerAuthUpdateUrl);
        addHeader("Authorization", "Bearer " + token);

        // Add app key and secret headers
        addHeader("x-appkey",  appKey)
        .addHeader("x-appsecret",  appSecret);
    }
}
