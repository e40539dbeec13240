/*
 * The constructor stores the secret and access key in CloudConfig, then constructs AuthHandler and
 * ApiHandler, discarding both instances.
 */
package galnetro;

public class CloudManager {
    public CloudManager(String appSecret, String accessKey) {
        CloudConfig.appSecret = appSecret;
        CloudConfig.accessKey = accessKey;
        new AuthHandler();
        new ApiHandler();
    }
}
