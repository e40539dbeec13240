/*
 * Stores the app key in CloudConfig, constructs a CloudManager from the secret and access key,
 * then copies the currently registered auth and API handlers into static fields. The static
 * getters return whatever those instance() calls gave, null if none was registered yet.
 */
package rogo.iot.module.cloudapi;

import galnetro.CloudConfig;
import galnetro.CloudManager;

import rogo.iot.module.cloudapi.api.IoTApiHandler;
import rogo.iot.module.cloudapi.auth.IoTAuthHandler;

public class IoTCloud {
    private static IoTAuthHandler authHandler;
    private static IoTApiHandler apiHandler;

    public IoTCloud(String appKey) {
        this(appKey, null, null);
    }


    public IoTCloud(String appKey, String appSecret, String accessKey) {
        CloudConfig.appKey = appKey;
        new CloudManager(appSecret, accessKey);
        authHandler = IoTAuthHandler.instance();
        apiHandler = IoTApiHandler.instance();
    }

    public static IoTAuthHandler getAuthHandler() {
        return authHandler;
    }

    public static IoTApiHandler getApiHandler() {
        return apiHandler;
    }
}
