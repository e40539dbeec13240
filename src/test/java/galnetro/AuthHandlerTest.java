/*
 * Covers IoTAuthHandler's account lifecycle against the local server: sign-up and verification,
 * forgot and reset, login-token grants, held state and import, refresh and replay on 401, app-key
 * files and app info. Codes are read straight from the server's codes map instead of a mailbox,
 * and each step blocks on the callback through ok or failure.
 */
package galnetro;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import rogo.iot.module.platform.callback.SuccessStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AuthHandlerTest extends CloudTestBase {
    static final String NEW_USER = "new@example.com";

    // a code is sent by forgot; a caller trades it for a login token through VerifyCodeRequest
    String loginToken(String userName) throws Exception {
        // forgot makes the server store a fresh code for the user, which is read back from
        // server.codes just below.
        ok((Answer<Void> a) -> auth.forgot(userName, a));
        CompletableFuture<String> loginToken = new CompletableFuture<>();
        api.callHttpRequest(new VerifyCodeRequest(server.codes.get(userName), userName) {
            public void onResult(String body) {
                loginToken.complete(new JSONObject(body).getString("loginToken"));
            }

            public void onError(int code, String body) {
                // Failing with a Failure means loginToken.get rethrows it wrapped in an
                // ExecutionException.
                loginToken.completeExceptionally(new Failure(code, body));
            }
        });
        return loginToken.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void signUpVerifyAccountAndSyncExtraInfo() throws Exception {
        ok((Answer<Void> a) -> auth.signUp(NEW_USER, "pw", "Ann", "Lee", a));
        assertEquals(403, failure((Answer<Void> a) -> auth.signIn(NEW_USER, "pw", null, null, a)));
        String code = server.codes.get(NEW_USER);
        // A null password verifies the new account and signs it in at once; reusing the same code
        // then fails with 400 because the code is used up.
        ok((Answer<Void> a) -> auth.updatePasswordOrVerifyAccount(code, null, a));
        assertTrue(auth.isAuthenticated());
        assertEquals(400, failure((Answer<Void> a) -> auth.updatePasswordOrVerifyAccount(code, null, a)));
        signIn(NEW_USER, "pw");
        // a::complete fits SuccessStatus because the boolean is boxed into the Answer's Boolean.
        assertTrue(ok((Answer<Boolean> a) -> auth.syncUserExtraInfo(a::complete)));
        assertEquals("Ann", auth.getUserExtraInfo().firstName);
        assertEquals(NEW_USER, auth.getUserExtraInfo().email);
        assertEquals(auth.getUserId(), auth.getUserExtraInfo().userId);
    }

    @Test
    public void forgotThenResetPassword() throws Exception {
        ok((Answer<Void> a) -> auth.forgot(USER, a));
        assertEquals(400, failure((Answer<Void> a) -> auth.updatePasswordOrVerifyAccount("wrong", "new", a)));
        // The quote and backslash check that the new password survives JSON encoding, since the
        // next sign-in must match it exactly.
        ok((Answer<Void> a) -> auth.updatePasswordOrVerifyAccount(server.codes.get(USER), "n\"e\\w", a));
        assertEquals(401, failure((Answer<Void> a) -> auth.signIn(USER, PASSWORD, null, null, a)));
        signIn(USER, "n\"e\\w");
        // "corp\\ann" in Java is corp\ann, which is not a registered user, so 404 is expected.
        assertEquals(404, failure((Answer<Void> a) -> auth.forgot("corp\\ann", a)));
    }

    @Test
    public void loginTokenJobs() throws Exception {
        String loginToken = loginToken(USER);
        String[] tokens = ok((Answer<String[]> a) -> auth.getAccessTokenByLoginToken(loginToken, a));
        // Each trade of the same login token yields new tokens, so the access token from
        // getAccessToken differs from the earlier pair's, and neither path marks the handler as
        // signed in.
        assertNotEquals(tokens[0], ok((Answer<String> a) -> auth.getAccessToken(loginToken, a)));
        assertFalse(auth.isAuthenticated());
        ok((Answer<Void> a) -> auth.signIn(loginToken, a));
        assertTrue(auth.isAuthenticated());
        // A token the server never issued is refused with 401.
        assertEquals(401, failure((Answer<Void> a) -> auth.signIn("bad", a)));
    }

    @Test
    public void heldAuthState() throws Exception {
        // Before any sign-in, getAccessToken has nothing held and answers 401 itself.
        assertEquals(401, failure((Answer<String> a) -> auth.getAccessToken(null, a)));
        assertEquals("accesskey", auth.getAuthApiKey());
        signIn(USER, PASSWORD);
        String accessToken = ok((Answer<String> a) -> auth.getAccessToken(null, a));
        // A fresh handler, which then gets the earlier token through importAuthData, is
        // authenticated and can reach the API without signing in.
        cloud("appsecret");
        auth.importAuthData("appkey", "appsecret", accessToken, null, "user-1", USER, "accesskey");
        assertTrue(auth.isAuthenticated());
        assertEquals("user-1", auth.getUserId());
        assertTrue(ok((Answer<Collection<Named>> a) -> api.callApiGetEntities(3, Named.class, a)).isEmpty());
        ok((Answer<Void> a) -> auth.signOut(a));
        assertFalse(auth.isAuthenticated());
        assertNull(auth.getUserId());
    }

    // sends two calls at once, so that the second waits in the queue; both must fail with code
    void bothFail(int code) throws Exception {
        Answer<Collection<Named>> queued = new Answer<>();
        assertEquals(code, failure((Answer<Collection<Named>> a) -> {
            api.callApiGetEntities(3, Named.class, a);
            api.callApiGetEntities(2, Named.class, queued);
        }));
        // whenComplete passes queued's own Failure to a fresh Answer, so failure() can read its
        // code the same way as for the first call.
        assertEquals(code, failure((Answer<Collection<Named>> a) -> queued.whenComplete((result, e) -> a.completeExceptionally(e))));
    }

    @Test
    public void refreshTokenAndReplayOn401() throws Exception {
        signIn(USER, PASSWORD);
        String before = ok((Answer<String> a) -> auth.getAccessToken(null, a));
        // A successful refresh must replace the held access token with a different one.
        assertTrue(ok((Answer<Boolean> a) -> auth.refreshToken(null, a::complete)));
        assertNotEquals(before, ok((Answer<String> a) -> auth.getAccessToken(null, a)));

        String loginToken = loginToken(USER);
        String[] tokens = ok((Answer<String[]> a) -> auth.getAccessTokenByLoginToken(loginToken, a));
        // tokens[1] is the refresh token from the pair. With "expired" as the access token, the
        // add below succeeds only if the API handler refreshes and replays the call, after which
        // the held token is no longer "expired".
        auth.importAuthData("appkey", "appsecret", "expired", tokens[1], auth.getUserId(), USER, "accesskey");
        assertEquals("home", ok((Answer<Named> a) -> api.callApiAddEntity("{\"name\":\"home\"}", 3, Named.class, a)).name);
        assertNotEquals("expired", ok((Answer<String> a) -> auth.getAccessToken(null, a)));

        // With a bad refresh token, the refresh reports false, and both the running call and the
        // queued one fail with -1.
        auth.importAuthData("appkey", "appsecret", "expired", "bad", auth.getUserId(), USER, "accesskey");
        assertFalse(ok((Answer<Boolean> a) -> auth.refreshToken(null, a::complete)));
        bothFail(-1);

        // the refresh succeeds, but no token can be had after it
        auth = new AuthHandler() {
            public void refreshToken(String registrationDeviceId, SuccessStatus cb) {
                importAuthData("appkey", "appsecret", null, null, null, USER, "accesskey");
                cb.onStatus(true);
            }
        };
        auth.importAuthData("appkey", "appsecret", "expired", "r", "u", USER, "accesskey");
        bothFail(401);
    }

    @Test
    public void loadAppKeyFromEnvironments() throws Exception {
        Path file = Files.createTempFile("appkeys", ".json");
        Files.write(file, "{\"dev\":{\"appKey\":\"k2\",\"appSecret\":\"s2\"}}".getBytes(StandardCharsets.UTF_8));
        // Only the "dev" environment exists in the file, so "prod" gives false, as does a path
        // that does not exist.
        assertTrue(auth.loadAppKey(file.toString(), "dev"));
        assertEquals("k2", CloudConfig.appKey);
        assertEquals("s2", CloudConfig.appSecret);
        assertFalse(auth.loadAppKey(file.toString(), "prod"));
        assertFalse(auth.loadAppKey(file + ".missing", "dev"));
        Files.delete(file);
    }

    @Test
    public void initFetchesAppInfo() throws Exception {
        assertNull(auth.getAppInfo(JsonObject.class));
        auth.initIfNeeded();
        // The answer is stored from the request's callback, so this polls up to 100 times, 50 ms
        // apart, for at most about 5 s.
        for (int i = 0; i < 100 && auth.getAppInfo(JsonObject.class) == null; i++) Thread.sleep(50);
        assertEquals("appkey", auth.getAppInfo(JsonObject.class).get("appKey").getAsString());
    }
}
