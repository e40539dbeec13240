/*
 * Before each test, starts a local server on a free port, points ApiUrls.baseUrl at it and builds
 * the handlers through IoTCloud. Answer folds every callback interface the handlers use into one
 * CompletableFuture, so ok waits up to 10 s for a value and failure extracts the error code. The
 * test classes share USER and PASSWORD, which the server is created with.
 */
package galnetro;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import rogo.iot.module.cloudapi.IoTCloud;
import rogo.iot.module.cloudapi.api.IoTApiHandler;
import rogo.iot.module.cloudapi.auth.IoTAuthHandler;
import rogo.iot.module.cloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.cloudapi.auth.callback.GetTokenCallback;
import rogo.iot.module.cloudapi.auth.callback.GetTokenFromLoginTokenCallback;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTBaseEntity;
import standin.CloudServer;

import static org.junit.Assert.fail;

// Starts the stand-in server in-process and sets the library up against it as a caller would.
public abstract class CloudTestBase {
    static final String USER = "user@example.com";
    static final String PASSWORD = "password";
    CloudServer server;
    IoTAuthHandler auth;
    IoTApiHandler api;

    /**
     * Gson target for the test entities; the uuid field used in the tests is inherited from
     * IoTBaseEntity.
     */
    public static class Named extends IoTBaseEntity {
        public String name;
        public String endpoint;
    }

    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            // The message joins code and text, for example "401 wrong key", so a failed wait shows
            // both.
            super(code + " " + message);
            this.code = code;
        }
    }

    /**
     * Unchecked casts let one class serve every callback: token callbacks need Answer<String>, the
     * token pair needs Answer<String[]> with the access token first and the refresh token second,
     * and no-result callbacks complete with null as Answer<Void>. The calls counter rises on every
     * delivery, success or failure, because complete ignores any later call and would hide a
     * second delivery.
     */
    @SuppressWarnings("unchecked")
    static class Answer<T> extends CompletableFuture<T>
            implements RequestCallback<T>, AuthRequestCallback, GetTokenCallback, GetTokenFromLoginTokenCallback {
        final AtomicInteger calls = new AtomicInteger();

        public void onSuccess(T result) {
            calls.incrementAndGet();
            complete(result);
        }

        public void onSuccess() {
            onSuccess(null);
        }

        public void onAccessToken(String tokenType, String accessToken) {
            onSuccess((T) accessToken);
        }

        public void onSuccess(String accessToken, String refreshToken) {
            onSuccess((T) new String[]{accessToken, refreshToken});
        }

        public void onFailure(int errorCode, String message) {
            calls.incrementAndGet();
            completeExceptionally(new Failure(errorCode, message));
        }

        public void onGetTokenFailure(int errorCode, String errorMessage) {
            onFailure(errorCode, errorMessage);
        }
    }

    static <T> T ok(Consumer<Answer<T>> call) throws Exception {
        Answer<T> answer = new Answer<>();
        call.accept(answer);
        // An onFailure delivery surfaces here as an ExecutionException wrapping a Failure; no
        // callback within 10 s gives a TimeoutException.
        return answer.get(10, TimeUnit.SECONDS);
    }

    static <T> int failure(Consumer<Answer<T>> call) throws Exception {
        try {
            ok(call);
        } catch (ExecutionException e) {
            // Any other cause, such as an exception that is not a Failure, fails with
            // ClassCastException rather than returning a code.
            return ((Failure) e.getCause()).code;
        }
        fail("the call succeeded");
        // Never reached, since fail throws an AssertionError, but the compiler still needs a
        // return.
        return 0;
    }

    void cloud(String appSecret) {
        // The handlers are read back after the construction, so the test fields follow whatever
        // IoTCloud holds after this call.
        new IoTCloud("appkey", appSecret, "accesskey");
        auth = IoTCloud.getAuthHandler();
        api = IoTCloud.getApiHandler();
    }

    void signIn(String userName, String password) throws Exception {
        ok((Answer<Void> a) -> auth.signIn(userName, password, null, null, a));
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take a free port, which getPort reads back. The base URL is set
        // before cloud() builds the handlers.
        server = new CloudServer(0, "appkey", "appsecret", "accesskey", USER, PASSWORD);
        ApiUrls.baseUrl = "http://localhost:" + server.getPort() + "/";
        cloud("appsecret");
    }

    @After
    public void stop() {
        // Stopping after each test frees the port and drops all server state, so every test starts
        // with one verified user and no entities.
        server.stop();
    }
}
