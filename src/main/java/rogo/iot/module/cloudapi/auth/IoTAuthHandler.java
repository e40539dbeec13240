/*
 * Declares the authentication contract: importing credentials, loading an app key per environment,
 * obtaining and refreshing tokens, sign-in, sign-up, password recovery and sign-out, and user
 * info. A static slot holds one implementation; the constructor fills it and setInstance can
 * replace or clear it. IoTHttpRequestQueue reads the slot through instance() when a request fails
 * with an expired token. It calls refreshToken and then getAccessToken to put the new token on
 * waiting requests.
 */
package rogo.iot.module.cloudapi.auth;

import rogo.iot.module.cloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.cloudapi.auth.callback.GetTokenCallback;
import rogo.iot.module.cloudapi.auth.callback.GetTokenFromLoginTokenCallback;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.platform.entity.IoTUserExtraInfo;

public abstract class IoTAuthHandler {
    static private IoTAuthHandler inst;

    static public IoTAuthHandler instance() {
        return inst;
    }

    public IoTAuthHandler() {
        inst = this;
    }

    /**
     * Replaces the registered handler without constructing one; passing null clears it. A handler
     * must be registered whenever a queued request meets an expired token, because the queue calls
     * instance() directly.
     */
    public static void setInstance(IoTAuthHandler value) {
        inst = value;
    }

    public abstract void importAuthData(String appKey,String appSecret, String accessToken, String refreshToken, String userId, String userName,
                                        String apiKey);

    public abstract boolean loadAppKey(String filePath,String selectEnv);


    public abstract void initIfNeeded();


    /**
     * The request queue calls this with a null loginToken after a successful refresh and uses only
     * accessToken, not tokenType, to rebuild the Bearer header.
     */
    public abstract void getAccessToken(String loginToken, GetTokenCallback cb);

    /**
     * The request queue passes null for registrationDeviceId and reads only the boolean status to
     * decide between retrying and failing.
     */
    public abstract void refreshToken(String registrationDeviceId, SuccessStatus cb);



    public abstract boolean isAuthenticated();

    public abstract String getAuthApiKey();

    public abstract String getUserId();

    public abstract IoTUserExtraInfo getUserExtraInfo();

    public abstract void syncUserExtraInfo(SuccessStatus cb);

    public abstract void getAccessTokenByLoginToken(String loginToken, GetTokenFromLoginTokenCallback cb);

    public abstract void signIn (String loginToken, AuthRequestCallback cb);
    public abstract void signIn (String userName, String password, String placeId, String locationName,AuthRequestCallback cb);

    public abstract void signUp (String userName, String password, String firstName, String lastName, AuthRequestCallback cb);
    public abstract void forgot (String userName, AuthRequestCallback cb);
    public abstract void updatePasswordOrVerifyAccount (String code, String password, AuthRequestCallback cb);

    public abstract void signOut (AuthRequestCallback cb);

    public abstract <T> T getAppInfo(Class<T> clazz);
}
