/*
 * Implements the library's IoTAuthHandler by turning each network-backed account action (app info,
 * sign-in, sign-up, code request, reset or verify, token grants, profile sync) into a request
 * object. The request is handed to the shared IoTApiHandler instance, and the caller's callback is
 * answered from the request's onResult or onError. Sign-in answers pass through signedIn and
 * refreshes through keepToken, which store the access token, refresh token, token type and user id
 * in this object. getAccessToken, isAuthenticated and getUserId read that held state, and signOut
 * clears it. App key and secret live in static CloudConfig fields and are read as each request is
 * built, so loadAppKey or importAuthData must set them first.
 */
package galnetro;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

import rogo.iot.module.cloudapi.api.IoTApiHandler;
import rogo.iot.module.cloudapi.auth.IoTAuthHandler;
import rogo.iot.module.cloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.cloudapi.auth.callback.GetTokenCallback;
import rogo.iot.module.cloudapi.auth.callback.GetTokenFromLoginTokenCallback;
import rogo.iot.module.cloudapi.http.IoTHttpRequest;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.platform.entity.IoTUserExtraInfo;

public class AuthHandler extends IoTAuthHandler {
    private static final Gson gson = new Gson();
    private String accessToken;
    private String refreshToken;
    private String tokenType;
    private String userId;
    /**
     * Read once when the handler is constructed, so a later change to CloudConfig.accessKey does
     * not reach an existing handler; only importAuthData replaces it.
     */
    private String apiKey = CloudConfig.accessKey;
    /**
     * Raw JSON text of the app info answer; it stays null until initIfNeeded's request succeeds,
     * and getAppInfo parses it again on each call.
     */
    private String appInfo;
    private IoTUserExtraInfo userExtraInfo;

    /**
     * Every request of this class goes through the singleton; results come back only through the
     * request's own onResult or onError overrides.
     */
    private static void send(IoTHttpRequest req) {
        IoTApiHandler.instance().callHttpRequest(req);
    }

    /**
     * Overwrites all four held fields at once, so a refresh also replaces userId with whatever the
     * answer carries.
     */
    private void keepToken(AuthModels.TokenResponse token) {
        accessToken = token.accessToken;
        refreshToken = token.refreshToken;
        tokenType = token.tokenType;
        userId = token.userId;
    }

    /**
     * Tokens are stored before the callback runs, so code inside onSuccess already sees
     * isAuthenticated() as true.
     */
    private void signedIn(AuthModels.TokenResponse token, AuthRequestCallback cb) {
        keepToken(token);
        cb.onSuccess();
    }

    // an AppKeyRequest pointed at url, posting body; a token answer signs the user in
    private void sendAppKeyRequest(String url, JSONObject body, boolean withToken, AuthRequestCallback cb) {
        // When withToken is false, as for sign-up, the answer body is never parsed and nothing is
        // stored.
        send(new AppKeyRequest(CloudConfig.appKey, CloudConfig.appSecret) {
            @Override
            public void onResult(String s) {
                if (withToken) signedIn(gson.fromJson(s, AuthModels.TokenResponse.class), cb);
                else cb.onSuccess();
            }

            @Override
            public void onError(int code, String s) {
                cb.onFailure(code, s);
            }
        }.addUrl(url).addPostBody(body.toString()));
    }

    @Override
    public void importAuthData(String appKey, String appSecret, String accessToken, String refreshToken, String userId, String userName, String apiKey) {
        // These writes go to static CloudConfig fields, so they change the key and secret for
        // every later request, not just this handler's; tokenType and userExtraInfo are left as
        // they were.
        CloudConfig.appKey = appKey;
        CloudConfig.appSecret = appSecret;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.userId = userId;
        this.apiKey = apiKey;
    }

    @Override
    public boolean loadAppKey(String filePath, String selectEnv) {
        JSONObject env;
        try {
            // A missing file, unreadable bytes or malformed JSON all end in the catch and give
            // false; optJSONObject gives null when selectEnv is absent or not an object, as with
            // "prod" in the tests.
            env = new JSONObject(new String(Files.readAllBytes(Paths.get(filePath)), "UTF-8")).optJSONObject(selectEnv);
        } catch (Exception e) {
            return false;
        }
        if (env == null) return false;
        // These lines are outside the try, so an environment lacking appKey or appSecret throws
        // JSONException; if only appSecret is missing, appKey has already been overwritten.
        CloudConfig.appKey = env.getString("appKey");
        CloudConfig.appSecret = env.getString("appSecret");
        return true;
    }

    @Override
    public void initIfNeeded() {
        // Once an answer is held, no further request is sent.
        if (appInfo != null) return;
        send(new AppKeyRequest(CloudConfig.appKey, CloudConfig.appSecret) {
            @Override
            public void onResult(String s) {
                appInfo = s;
            }

            @Override
            public void onError(int code, String s) {
            }
        });
    }

    @Override
    public void getAccessToken(String loginToken, GetTokenCallback cb) {
        // With a login token, the tokens are traded but never stored, and the type is always
        // "Bearer", so isAuthenticated stays as it was. Without one, the held token and type are
        // returned, or 401 if nothing is held.
        if (loginToken != null) {
            getAccessTokenByLoginToken(loginToken, new GetTokenFromLoginTokenCallback() {
                @Override
                public void onSuccess(String accessToken, String refreshToken) {
                    cb.onAccessToken("Bearer", accessToken);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    cb.onGetTokenFailure(errorCode, message);
                }
            });
        }
        else if (accessToken != null) {
            cb.onAccessToken(tokenType, accessToken);
        }
        else {
            cb.onGetTokenFailure(401, "not signed in");
        }
    }

    @Override
    public void refreshToken(String registrationDeviceId, SuccessStatus cb) {
        // Uses the held refresh token; the last argument is false here and true in the login-token
        // grant below. On success all held token fields are replaced, and the caller only learns
        // true or false.
        send(new TokenGrantRequest(refreshToken, CloudConfig.appKey, CloudConfig.appSecret, false) {
            @Override
            protected void handleToken(AuthModels.TokenResponse tokenResponse) {
                keepToken(tokenResponse);
                cb.onStatus(true);
            }

            @Override
            public void onError(int code, String body) {
                cb.onStatus(false);
            }
        });
    }

    @Override
    public boolean isAuthenticated() {
        // Only checks that an access token is held; an expired token still counts.
        return accessToken != null;
    }

    @Override
    public String getAuthApiKey() {
        return apiKey;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public IoTUserExtraInfo getUserExtraInfo() {
        return userExtraInfo;
    }

    @Override
    public void syncUserExtraInfo(SuccessStatus cb) {
        // Sends the held access token; a successful answer replaces userExtraInfo wholesale with
        // the parsed body.
        send(new BearerAuthUpdateRequest(accessToken, CloudConfig.appKey, CloudConfig.appSecret) {
            @Override
            public void onResult(String body) {
                userExtraInfo = gson.fromJson(body, IoTUserExtraInfo.class);
                cb.onStatus(true);
            }

            @Override
            public void onError(int code, String body) {
                cb.onStatus(false);
            }
        });
    }

    @Override
    public void getAccessTokenByLoginToken(String loginToken, GetTokenFromLoginTokenCallback cb) {
        send(new TokenGrantRequest(loginToken, CloudConfig.appKey, CloudConfig.appSecret, true) {
            @Override
            protected void handleToken(AuthModels.TokenResponse tokenResponse) {
                // Hands the pair to the caller without storing it, unlike signIn(loginToken),
                // which keeps it.
                cb.onSuccess(tokenResponse.accessToken, tokenResponse.refreshToken);
            }

            @Override
            public void onError(int code, String body) {
                cb.onFailure(code, body);
            }
        });
    }

    @Override
    public void signIn(String loginToken, AuthRequestCallback cb) {
        // The login token goes in the bearer slot, and the token answer is kept through signedIn.
        send(new BearerAuthRequest(loginToken, CloudConfig.appKey, CloudConfig.appSecret) {
            @Override
            public void onResult(String body) {
                signedIn(gson.fromJson(body, AuthModels.TokenResponse.class), cb);
            }

            @Override
            public void onError(int code, String body) {
                cb.onFailure(code, body);
            }
        });
    }

    @Override
    public void signIn(String userName, String password, String placeId, String locationName, AuthRequestCallback cb) {
        // org.json drops a key whose value is null, so the tests' null placeId and locationName
        // leave those fields out. Quotes and backslashes in a password such as n"e\w are escaped
        // by JSONObject.
        JSONObject body = new JSONObject().put("username", userName).put("password", password)
                .put("placeId", placeId).put("locationName", locationName);
        sendAppKeyRequest(AuthUrls.signInUrl, body, true, cb);
    }

    @Override
    public void signUp(String userName, String password, String firstName, String lastName, AuthRequestCallback cb) {
        JSONObject body = new JSONObject().put("username", userName).put("password", password)
                .put("firstName", firstName).put("lastName", lastName);
        // Sign-up stores no tokens. In the tests, the account must then be verified with the sent
        // code through updatePasswordOrVerifyAccount before password sign-in works.
        sendAppKeyRequest(AuthUrls.signUpUrl, body, false, cb);
    }

    @Override
    public void forgot(String userName, AuthRequestCallback cb) {
        send(new ForgotPasswordRequest(CloudConfig.appKey, CloudConfig.appSecret, userName) {
            @Override
            protected void onSent() {
                // Success carries no body; only the fact that the code was sent is reported.
                cb.onSuccess();
            }

            @Override
            public void onError(int code, String body) {
                cb.onFailure(code, body);
            }
        });
    }

    @Override
    public void updatePasswordOrVerifyAccount(String code, String password, AuthRequestCallback cb) {
        // The same call both verifies a new account (password null in the tests) and resets a
        // password; either way, the token answer signs the user in.
        send(new ResetPasswordRequest(CloudConfig.appKey, CloudConfig.appSecret, code, password) {
            @Override
            protected void handleResetResult(AuthModels.TokenResponse tokenResponse) {
                signedIn(tokenResponse, cb);
            }

            @Override
            public void onError(int code, String body) {
                cb.onFailure(code, body);
            }
        });
    }

    @Override
    public void signOut(AuthRequestCallback cb) {
        // Purely local, with no request: the tokens, user id and extra info go, but apiKey and
        // appInfo are kept.
        accessToken = null;
        refreshToken = null;
        tokenType = null;
        userId = null;
        userExtraInfo = null;
        cb.onSuccess();
    }

    @Override
    public <T> T getAppInfo(Class<T> clazz) {
        // Gives null until initIfNeeded has stored an answer; otherwise the held text is parsed
        // into whatever class the caller names.
        return appInfo == null ? null : gson.fromJson(appInfo, clazz);
    }
}
