/*
 * Runs one sign-in, two location adds and one listing in strict order, blocking on each step. Each
 * asynchronous callback is turned into a CompletableFuture whose get() waits for it.
 */
import galnetro.ApiUrls;
import rogo.iot.module.cloudapi.IoTCloud;
import rogo.iot.module.cloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTBaseEntity;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

// Signs in, adds two locations and lists them: run it against the stand-in server started as the README says.
public class Example {
    public static class Location extends IoTBaseEntity {
        public String label;
    }

    /**
     * Bridges both callback styles to a future. For example, onFailure(401, "denied") makes get()
     * throw an ExecutionException whose cause reads "401 denied".
     */
    static class Answer<T> extends CompletableFuture<T> implements RequestCallback<T>, AuthRequestCallback {
        public void onSuccess(T result) { complete(result); }
        public void onSuccess() { complete(null); }
        public void onFailure(int errorCode, String message) { completeExceptionally(new Exception(errorCode + " " + message)); }
    }

    public static void main(String[] args) throws Exception {
        // Set before any request, because ApiHandler reads the base URL each time it builds one.
        ApiUrls.baseUrl = "http://localhost:8099/";
        new IoTCloud("appkey", "appsecret", "accesskey");
        Answer<Void> signedIn = new Answer<>();
        IoTCloud.getAuthHandler().signIn("user@example.com", "password", null, null, signedIn);
        signedIn.get();
        for (String label : new String[]{"Kitchen", "Garden"}) {
            Answer<Location> added = new Answer<>();
            // Type 3 matches the location update and delete URLs in ApiHandler.entityUrls, and
            // get() makes each add finish before the next begins.
            IoTCloud.getApiHandler().callApiAddEntity("{\"label\":\"" + label + "\"}", 3, Location.class, added);
            added.get();
        }
        Answer<Collection<Location>> locations = new Answer<>();
        IoTCloud.getApiHandler().callApiGetEntities(3, Location.class, locations);
        for (Location location : locations.get()) {
            System.out.println(location.uuid + " " + location.label);
        }
    }
}
