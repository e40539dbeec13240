/*
 * Adds one device. It puts the endpoint field into the serialized device JSON, posts it as a
 * one-element array, and maps only the first element of the returned array onto the response
 * class.
 */
package galnetro;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import rogo.iot.module.platform.callback.RequestCallback;

public class DeviceAddRequest extends ApiRequest {
    private static final Gson gson = new Gson();

    public DeviceAddRequest(String key, String endpoint, String serialized, int option, Class responseClass, RequestCallback callback) {
        super(responseClass, callback);
        this.addUrl(String.format(ApiUrls.baseUrl + ApiUrls.deviceAddUrl, key, option));
        JSONObject json = new JSONObject(serialized);
        json.put("endpoint", endpoint);
        // The add endpoint takes an array, so the single object is wrapped in brackets. An
        // existing endpoint field in the input is overwritten.
        serialized = "[" + json.toString() + "]";

        addPostBody(serialized);
    }

    @Override
    public void onResult(String json) {
        JSONArray jsonArray = new JSONArray(json);
        // Only element 0 is used. An empty array makes getJSONObject throw, so onSuccess is never
        // called.
        json = jsonArray.getJSONObject(0).toString();
        getCallback().onSuccess(gson.fromJson(json, getResponseClass()));
    }
}
