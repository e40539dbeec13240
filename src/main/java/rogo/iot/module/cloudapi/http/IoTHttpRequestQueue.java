/*
 * Serializes HTTP requests from every subclass instance through static state, so only one is in
 * flight at a time. A finished request, whether it succeeded or failed, starts the next one.
 * Requests parked after an expired token go before ordinary queued ones. A 401 whose JSON
 * errorCode or statusCode is 1004 or 401 parks the request and starts a single token refresh
 * through IoTAuthHandler. That refresh rewrites the Authorization header on every parked request
 * and resumes the queue, or fails all of them. Results reach subclasses on the main thread through
 * IoTRunnableHandler.
 */
package rogo.iot.module.cloudapi.http;

import java.util.LinkedList;

import okhttp3.Request;

import org.json.JSONObject;

import rogo.iot.module.cloudapi.auth.IoTAuthHandler;
import rogo.iot.module.cloudapi.auth.callback.GetTokenCallback;
import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.IoTRunnableHandler;

public abstract class IoTHttpRequestQueue extends IoTHttpRequestBase {
    private String TAG = "RogoHttpBase";
    static IoTRunnableHandler handler;
    /**
     * Both lists and the flags below are static, shared by every instance of every subclass, and
     * guarded by lock only in call and callNextRequest.
     */
    static LinkedList<Request.Builder> requestQueues = new LinkedList<>();
    static LinkedList<Request.Builder> requestExpiredToken = new LinkedList<>();
    static Object lock = new Object();
    /**
     * True means no request is in flight; the next call() sends at once instead of queueing.
     */
    static boolean isReady = true;

    protected abstract void onResult(String body);

    @Override
    protected void onSuccess(String body) {
        ILogR.D( TAG,"on http request with success response", getClass().getSuperclass().getSimpleName());
        // The next request starts before the result is posted, so delivery on the main thread does
        // not hold up the queue.
        callNextRequest();
        runOnMainThread(()-> onResult(body));
    }

    @Override
    protected void onResultError(Request.Builder builder,int code, String body) {
        ILogR.D(TAG, "on http request with error response", code, body);
        try {
            // Only 401 responses are parsed. For example, {"statusCode":401} gives 401 and
            // triggers a refresh, while {"errorCode":1003}, a body without either field, or a
            // non-JSON body goes to returnResultError.
            if (code == 401) {
                JSONObject obj =new JSONObject(body);
                int errorCode = 0;
                if (obj.has("errorCode"))
                    errorCode = obj.getInt("errorCode");
                else if (obj.has("statusCode"))
                    errorCode = obj.getInt("statusCode");


                if (errorCode == 1004 || errorCode == 401) {
                    // callNextRequest is not called on this path, so isReady stays false and the
                    // queue is held until the refresh ends.
                    onTokenExpired(builder);
                }
                else {
                    returnResultError(code, body);
                }
            }
            else {
                returnResultError(code, body);
            }
        } catch (Exception e) {
            returnResultError(code, body);
        }
    }

    private void returnResultError(int code, String body) {
        ILogR.D(TAG, "returnResultError");
        callNextRequest();
        runOnMainThread(()-> onError(code, body));
    }


    @Override
    protected void call(Request.Builder bd) {
        // Tags the builder with its owning instance, so that when it is dequeued later, that
        // instance's callRequest and callbacks handle it.
        bd.tag(IoTHttpRequestQueue.class, this);
        synchronized (lock) {
            if (isReady) {
                isReady = false;
                ILogR.D(TAG, "is ready for call http request");
                callRequest( bd);
            }
            else {
                ILogR.D(TAG, "isnot ready for call http request");
                requestQueues.add(bd);
            }

        }
    }


    private void callNextRequest() {
        synchronized (lock) {
            // Retries after a refresh take priority over requests queued in the meantime.
            if (requestExpiredToken.size() > 0) {
                ILogR.D(TAG, "call next http request from request expired token");
                Request.Builder bd = requestExpiredToken.removeFirst();
                // Builds a Request only to read back the owner tag, then sends the builder through
                // that owner.
                bd.build().tag(IoTHttpRequestQueue.class).callRequest(bd);
            }
            else if (requestQueues.size() > 0) {
                ILogR.D(TAG, "call next http request");
                Request.Builder bd = requestQueues.removeFirst();
                bd.build().tag(IoTHttpRequestQueue.class).callRequest(bd);
            }
            else {
                ILogR.D(TAG, "no more next http request");
                // The slot is released only when both lists are empty.
                isReady = true;
            }
        }
    }

    /**
     * Sends straight through the base class, skipping the queue check in call().
     */
    protected void callRequest(Request.Builder bd) {
        ILogR.D(TAG, "callRequest");
        super.call(bd);
    }




    /**
     * Static guard so that several 401s only start one refresh; the later ones just park their
     * builders.
     */
    static boolean isRefreshToken = false;
    @Override
    protected void onTokenExpired(Request.Builder builder) {
        ILogR.D(TAG, "onTokenExpired");
        requestExpiredToken.add(builder);
        if (isRefreshToken) return;

        isRefreshToken = true;
        ILogR.D(TAG, "start refreshToken");
        IoTAuthHandler.instance().refreshToken(null,(success)->{
            ILogR.D(TAG, "refreshToken success status",success);
            if (!success) {
                isRefreshToken = false;
                isReady = true;
                // The request that started the refresh is removed by failWaitingRequests and
                // answered by the onError call below.
                failWaitingRequests(builder, -1, "refresh token failure");
                ILogR.D("refresh Token failure: ");
                onError(-1, "refresh token failure");
            }
            else {
                IoTAuthHandler.instance().getAccessToken(null, new GetTokenCallback(){

                    @Override
                    public void onAccessToken(String tokenType, String accessToken) {
                        for (Request.Builder builder: requestExpiredToken) {
                            ILogR.D(TAG, "reupdate new token into requestExpiredToken");
                            // The old header is removed first so the retried request does not
                            // carry two Authorization headers.
                            builder.removeHeader("Authorization");
                            builder.addHeader("Authorization", "Bearer " + accessToken);
                        }

                        // The slot stays taken and callNextRequest then sends the first parked
                        // builder with its new token.
                        isReady = false;
                        isRefreshToken = false;
                        IoTHttpRequestQueue.this.callNextRequest();
                    }

                    @Override
                    public void onGetTokenFailure(int errorCode, String errorMessage) {
                        isRefreshToken = false;
                        isReady = true;
                        failWaitingRequests(builder, errorCode, errorMessage);
                        IoTHttpRequestQueue.this.onError(errorCode,   errorMessage);
                    }
                });
            }
        });

    }

    // empties both lists and answers each waiting request but own's with the error
    private static void failWaitingRequests(Request.Builder own, int code, String body) {
        // Copies the lists before clearing them. These onError calls run on the current thread,
        // not through runOnMainThread.
        LinkedList<Request.Builder> waiting = new LinkedList<>(requestExpiredToken);
        waiting.addAll(requestQueues);
        waiting.remove(own);
        requestQueues.clear();
        requestExpiredToken.clear();
        for (Request.Builder bd : waiting) {
            bd.build().tag(IoTHttpRequestQueue.class).onError(code, body);
        }
    }

    protected abstract void onError(int code, String body);


    protected void runOnMainThread(Runnable runnable) {
        if (handler == null ) {
            // The handler is created lazily on first use, then reused by all instances.
            handler = IoTPlatform.facRunnableHandler();
        }
        handler.post(runnable);
    }


}
