/*
 * Static credentials shared process-wide; ApiHandler sends appKey and appSecret as request
 * headers.
 */
package galnetro;

public class CloudConfig {
    public static String appKey;
    public static String appSecret;
    public static String accessKey;
}
