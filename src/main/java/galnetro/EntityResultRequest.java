/*
 * Request that only stores the response class and callback and adds no URL or body itself. It maps
 * the response JSON straight onto the response class.
 */
package galnetro;

import com.google.gson.Gson;

import rogo.iot.module.platform.callback.RequestCallback;

public class EntityResultRequest extends ApiRequest {
    private static final Gson gson = new Gson();

    public EntityResultRequest(String key, Class responseClass, RequestCallback callback) {
        super(responseClass, callback);
    }

    @Override
    public void onResult(String json) {
        getCallback().onSuccess(gson.fromJson(json, getResponseClass()));
    }
}
