/*
 * Base request for the bearer auth endpoint, which sends the token as a Bearer Authorization
 * header along with the app key and secret headers.
 */
package galnetro;

import rogo.iot.module.cloudapi.http.IoTHttpRequest;

public abstract class BearerAuthRequest extends IoTHttpRequest {
    public BearerAuthRequest(String token, String appKey, String appSecret) {
        this.addUrl(AuthUrls.bearerAuthUrl);
        addHeader("Authorization", "Bearer " + token);

        // Add app key and secret headers
        addHeader("x-appkey",  appKey)
                .addHeader("x-appsecret",  appSecret);
    }
}
