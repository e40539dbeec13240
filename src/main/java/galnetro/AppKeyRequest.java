/*
 * Base request for the app-key auth endpoint, which authenticates with the app key and secret sent
 * as headers.
 */
package galnetro;

import rogo.iot.module.cloudapi.http.IoTHttpRequest;

public abstract class AppKeyRequest extends IoTHttpRequest {
    public AppKeyRequest(String appKey, String appSecret) {
        this.addUrl(AuthUrls.appKeyUrl)
                .addHeader("x-appkey",  appKey)
                .addHeader("x-appsecret",  appSecret);
    }
}
