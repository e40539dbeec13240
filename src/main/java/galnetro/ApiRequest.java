/*
 * Base request that keeps the expected response class and the caller's callback, both fixed at
 * construction. Subclasses read them through the protected getters, and any error is forwarded to
 * callback.onFailure with the same code and body.
 */
package galnetro;

import rogo.iot.module.cloudapi.http.IoTHttpRequest;
import rogo.iot.module.platform.callback.RequestCallback;

public abstract class ApiRequest extends IoTHttpRequest {
    private final Class responseClass;
    private final RequestCallback callback;

    public ApiRequest(Class responseClass, RequestCallback callback) {
        this.responseClass = responseClass;
        this.callback = callback;
    }

    protected Class getResponseClass() {
        return responseClass;
    }

    protected RequestCallback getCallback() {
        return callback;
    }

    @Override
    public void onError(int code, String body) {
        callback.onFailure(code, body);
    }
}
