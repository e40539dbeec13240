/*
 * Turns high-level cloud API calls into OkHttp requests. Each public call wraps its arguments in a
 * request object and passes it to callHttpRequest with token and app-key flags. That method adds
 * x-appkey and x-appsecret headers from CloudConfig, optionally fetches an access token from
 * IoTAuthHandler and adds it as a Bearer header, and only then builds the OkHttp request through
 * createBuilder and hands it to a queue object. Replies and errors flow back into the request
 * object's onResult and onError. CloudConfig and ApiUrls are read at call time, so they must be
 * set before any call.
 */
package galnetro;

import java.util.Collection;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import rogo.iot.module.cloudapi.api.IoTApiHandler;
import rogo.iot.module.cloudapi.auth.IoTAuthHandler;
import rogo.iot.module.cloudapi.auth.callback.GetTokenCallback;
import rogo.iot.module.cloudapi.http.IoTHttpRequest;
import rogo.iot.module.cloudapi.http.IoTHttpRequestBase;
import rogo.iot.module.cloudapi.http.IoTHttpRequestQueue;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTBaseEntity;

public class ApiHandler extends IoTApiHandler {
    /**
     * Content type for string bodies; createBuilder uses it only when no form body is set.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Read from the auth handler singleton on every call, so each request gets the API key it
     * holds at that moment.
     */
    private static String key() {
        return IoTAuthHandler.instance().getAuthApiKey();
    }

    // the update and delete urls of each entity type
    private static String[] entityUrls(int type) {
        // Index 0 is the update URL and index 1 the delete URL; type 3, for example, gives the
        // location pair. Types 4, 6 to 8, 10 and any other unlisted value return null.
        switch (type) {
            case 1: return new String[]{ApiUrls.deviceUpdateUrl, ApiUrls.deviceDeleteUrl};
            case 2: return new String[]{ApiUrls.groupUpdateUrl, ApiUrls.groupDeleteUrl};
            case 3: return new String[]{ApiUrls.locationUpdateUrl, ApiUrls.locationDeleteUrl};
            case 5: return new String[]{ApiUrls.scheduleUpdateUrl, ApiUrls.scheduleDeleteUrl};
            case 9: return new String[]{ApiUrls.groupMemberUpdateUrl, ApiUrls.groupMemberDeleteUrl};
            case 11: return new String[]{ApiUrls.smartUpdateUrl, ApiUrls.smartDeleteUrl};
            case 12: return new String[]{ApiUrls.smartTriggerUpdateUrl, ApiUrls.smartTriggerDeleteUrl};
            case 13: return new String[]{ApiUrls.smartCmdUpdateUrl, ApiUrls.smartCmdDeleteUrl};
        }
        return null;
    }

    private static Request.Builder createBuilder(IoTHttpRequest req) {
        String url = req.getUrl().startsWith("http") ? req.getUrl() : ApiUrls.baseUrl + req.getUrl();
        Request.Builder bd = new Request.Builder().url(url);
        if (req.getHeader() != null) {
            req.getHeader().forEach((key, value) -> {
                // Null header values are skipped because OkHttp's addHeader rejects null.
                if (value != null) bd.addHeader(key, value);
            });
        }
        // A form body wins over a JSON body when both are set; with neither, the builder stays a
        // GET request.
        if (req.getFormBody() != null) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            req.getFormBody().forEach(formBuilder::add);
            bd.post(formBuilder.build());
        }
        else if (req.getBody() != null) {
            bd.post(RequestBody.create(req.getBody(), JSON));
        }
        return bd;
    }

    @Override
    public void callHttpRequest(IoTHttpRequest req) {
        // The builder is made first, so its URL, headers and body are fixed from req's state at
        // this point.
        Request.Builder bd = createBuilder(req);
        new IoTHttpRequestBase() {
            {
                // The instance initializer invokes call(bd) during construction, so creating the
                // anonymous object is all that is needed; no reference to it is kept.
                call(bd);
            }

            @Override
            protected void onTokenExpired(Request.Builder builder) {
            }

            @Override
            protected void onSuccess(String body) {
                req.onResult(body);
            }

            @Override
            protected void onResultError(Request.Builder builder, int code, String body) {
                req.onError(code, body);
            }
        };
    }

    @Override
    public void callHttpRequest(IoTHttpRequest req, boolean withToken, boolean withAppKey) {
        // App credentials are read from CloudConfig at call time.
        if (withAppKey) {
            req.addHeader("x-appkey", CloudConfig.appKey).addHeader("x-appsecret", CloudConfig.appSecret);
        }
        // Requests without a token go straight to the queue, and the auth handler is not called.
        if (!withToken) {
            callQueued(req);
            return;
        }
        // The request is built only inside the token callback because createBuilder copies req's
        // headers once; an Authorization header added afterwards would not reach the built
        // request.
        IoTAuthHandler.instance().getAccessToken(null, new GetTokenCallback() {
            @Override
            public void onAccessToken(String tokenType, String accessToken) {
                req.addHeader("Authorization", "Bearer " + accessToken);
                callQueued(req);
            }

            @Override
            public void onGetTokenFailure(int errorCode, String errorMessage) {
                // On token failure the request is never queued; its error path gets the token
                // error code and message instead of an HTTP status.
                req.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Works like the one-argument callHttpRequest but through IoTHttpRequestQueue, whose hooks are
     * onResult and onError; the initializer invokes call(bd) on construction.
     */
    private void callQueued(IoTHttpRequest req) {
        Request.Builder bd = createBuilder(req);
        new IoTHttpRequestQueue() {
            {
                call(bd);
            }

            @Override
            protected void onResult(String body) {
                req.onResult(body);
            }

            @Override
            protected void onError(int code, String body) {
                req.onError(code, body);
            }
        };
    }

    @Override
    public <T> void callApiGetCloudConfig(String url, String customUrl, Class<T> c, RequestCallback<T> cb) {
        // A non-null customUrl replaces url. The request carries app credentials, but no access
        // token is requested.
        callHttpRequest(new SimpleResultRequest(key(), c, cb).addUrl(customUrl != null ? customUrl : url), false, true);
    }

    @Override
    public <T extends IoTBaseEntity> void callApiAddDevice(String endpoint, String serialized, int option, Class<T> clazz, RequestCallback<T> requestCallback) {
        callHttpRequest(new DeviceAddRequest(key(), endpoint, serialized, option, clazz, requestCallback), true, true);
    }

    @Override
    public <T> void callApiGet(String url, Class<T> c, RequestCallback<T> cb) {
        callHttpRequest(new SimpleResultRequest(key(), c, cb).addUrl(url), true, true);
    }

    @Override
    public <T> void callApiPost(String url, String data, Class<T> c, RequestCallback<T> cb) {
        callHttpRequest(new SimpleResultRequest(key(), c, cb).addUrl(url).addPostBody(data), true, true);
    }

    @Override
    public <T extends IoTBaseEntity> void callApiGetEntity(String id, int type, Class<T> clazz, RequestCallback<T> callback) {
        callHttpRequest(new EntityGetRequest(key(), id, type, clazz, callback), true, true);
    }

    @Override
    public <T extends IoTBaseEntity> void callApiGetEntities(int type, Class<T> clazz, RequestCallback<Collection<T>> callback) {
        // Like the other entity and generic calls, this sends both the Bearer token and the app
        // headers; the key from key() goes to the request object with the type.
        callHttpRequest(new EntityGetAllRequest(key(), type, clazz, callback), true, true);
    }

    @Override
    public <T extends IoTBaseEntity> void callApiAddEntity(String json, int type, Class<T> clazz, RequestCallback<T> requestCallback) {
        callHttpRequest(new EntityAddRequest(key(), json, type, clazz, requestCallback), true, true);
    }

    @Override
    public <T extends IoTBaseEntity> void callApiUpdateEntity(String json, int type, Class<T> clazz, RequestCallback<T> requestCallback) {
        // entityUrls(type)[0] picks the update URL, so type 3 updates a location.
        callEntityResult(entityUrls(type)[0], json, clazz, requestCallback);
    }

    @Override
    public <T extends IoTBaseEntity> void callApiDeleteEntity(String json, int type, Class<T> clazz, RequestCallback<T> requestCallback) {
        // Index 1 picks the delete URL; deletion takes the same path as update, and only the URL
        // differs.
        callEntityResult(entityUrls(type)[1], json, clazz, requestCallback);
    }

    private <T> void callEntityResult(String urlFormat, String json, Class<T> clazz, RequestCallback<T> requestCallback) {
        // One key value both fills the URL format and is passed to the request object. Because the
        // base URL is prepended here, the formatted URL starts with "http" whenever the base does,
        // and createBuilder leaves it unprefixed.
        String key = key();
        callHttpRequest(new EntityResultRequest(key, clazz, requestCallback)
                .addUrl(String.format(ApiUrls.baseUrl + urlFormat, key)).addPostBody(json), true, true);
    }
}
