/*
 * Builds OkHttp requests for GET, JSON POST, DELETE and form POST, optionally adding a Bearer
 * token and an app key/secret header pair. Each public method passes its builder to call(), which
 * runs it on a new thread and reports through onSuccess or onResultError. Subclasses override
 * call() to queue requests and implement the result hooks. onTokenExpired is declared here but is
 * only invoked by subclasses.
 */
package rogo.iot.module.cloudapi.http;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rogo.iot.module.platform.ILogR;

public abstract class IoTHttpRequestBase {
    private final String TAG = "IoTHttpRequest";
    /**
     * Media type given to every JSON POST body.
     */
    protected static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public void get(String url, String token) {
        // A null url returns silently, and no callback fires for that request.
        if (url == null) return;
        Request.Builder bd = new Request.Builder().url(url);
        if (token != null) {
            bd.addHeader("Authorization", "Bearer " + token);
        }
        call(bd);
    }

    public void get(String url, String token, String appKey, String appSecret) {
        if (url == null) return;
        Request.Builder bd = new Request.Builder().url(url);
        // The app headers are added only when key and secret are both non-null; if either is null,
        // neither header is sent.
        if (appKey != null && appSecret != null) {
            bd.addHeader("x-appkey", appKey);
            bd.addHeader("x-appsecret", appSecret);
        }
        if (token != null) {
            bd.addHeader("Authorization", "Bearer " + token);
        }
        call(bd);
    }


    public void get(String url,String appKey, String appSecret) {
        if (url == null) return;
        ILogR.D(TAG, "start call get ", url);
        Request.Builder bd = new Request.Builder().url(url);
        if (appKey != null && appSecret != null) {
            bd.addHeader("x-appkey", appKey);
            bd.addHeader("x-appsecret", appSecret);
        }
        call(bd);
    }

    public void post(String url, String body, String token) {
        ILogR.D(TAG, "start call post request ", url, body);
        // The log runs before this check, so a null url or body is still logged, but no request is
        // sent and no callback fires.
        if (url == null || body == null) return;
        Request.Builder bd = new Request.Builder().url(url).post(RequestBody.create(body,JSON));
        if (token != null) {
            bd.addHeader("Authorization", "Bearer " + token);
        }
        call(bd);
    }

    public void post(String url, String body, String token, String appKey, String appSecret) {
        ILogR.D(TAG, "start call post request ", url, body);
        if (url == null || body == null) return;
        Request.Builder bd = new Request.Builder().url(url).post(RequestBody.create(body,JSON));
        if (appKey != null && appSecret != null) {
            bd.addHeader("x-appkey", appKey);
            bd.addHeader("x-appsecret", appSecret);
        }
        if (token != null) {
            bd.addHeader("Authorization", "Bearer " + token);
        }
        call(bd);
    }

    public void delete(String url, String token) {
        ILogR.D(TAG, "delete", url);
        // With no token, the DELETE request goes out without an Authorization header.
        if (url == null) return;
        if (token == null) {
            call(new Request.Builder().url(url).delete());
        }
        else {
            call(new Request.Builder().url(url).addHeader("Authorization", "Bearer " + token).delete());
        }
    }

    /**
     * url and formBody must be non-null: formBody is iterated at once, and neither is checked.
     */
    public void postForm(String url, HashMap<String, String> formBody, String token) {
        ILogR.D(TAG, "postForm", url);
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> mapEntry : formBody.entrySet()) {
            formBuilder.add(mapEntry.getKey(), mapEntry.getValue());
        }
        FormBody fb = formBuilder.build();

        if (token == null) {
            call(new Request.Builder().url(url).post(fb));
        }
        else {
            call(new Request.Builder().url(url).addHeader("Authorization", "Bearer " + token).post(fb));
        }
    }

    /**
     * Applies the same paired-header rule as get and post but adds no token or method, leaving
     * those to the subclass that uses the builder.
     */
    protected Request.Builder createBuilder(String url, String appKey, String appSecret) {
        Request.Builder bd = new Request.Builder().url(url);
        if (appKey != null && appSecret != null) {
            bd.addHeader("x-appkey", appKey);
            bd.addHeader("x-appsecret", appSecret);
        }
        return bd;
    }

    /**
     * Holds only the most recently started worker thread; each call() overwrites it.
     */
    protected Thread currentThread;

    protected void call(Request.Builder bd) {
        // A fresh client and thread per request let the blocking execute() run without holding up
        // the caller, which returns right after start().
        currentThread = new Thread(() -> {
            OkHttpClient client = new OkHttpClient();
            try {
                Request request = bd.build();
                Response response = client.newCall(request).execute();
                int code = response.code();

                boolean success = response.isSuccessful();
                // The body is read before checking success, so error responses reach onResultError
                // with the server's text.
                String responseData = response.body().string();
                if (success) {
                    // A success status with an empty or whitespace-only body is reported as error
                    // -1 rather than success.
                    if (responseData.trim().length() > 0) {
                        onSuccess(responseData);
                    }
                    else {
                        onResultError(bd, -1,  "Empty body response");
                    }
                }
                else {
                    onResultError(bd, code,  responseData);
                }

            } catch (Exception e) {
                // Any exception, from building, network or body reading, is mapped to code -1 with
                // its message, which may be null.
                onResultError(bd, -1,  e.getMessage());
            }
        });
        currentThread.start();
    }

    protected abstract void onTokenExpired(Request.Builder builder);

    protected abstract void onSuccess(String body) ;
    /**
     * The original builder is passed so a subclass can re-send the same request, for example after
     * refreshing a token.
     */
    protected abstract void onResultError(Request.Builder builder, int code, String body) ;




}
