/*
 * Fetches a single entity by id, with the endpoint picked by a numeric type code. The response
 * JSON is mapped straight onto the response class.
 */
package galnetro;

import com.google.gson.Gson;

import rogo.iot.module.platform.callback.RequestCallback;

public class EntityGetRequest  extends ApiRequest {
    private static final Gson gson = new Gson();

    public EntityGetRequest(String key, String id, int type, Class responseClass, RequestCallback callback) {
        super(responseClass, callback);
        switch (type) {
            case 1: // device
                // The device template also needs a %d after the key. Since this case only runs for
                // type 1, the query always carries type=1. For example, id "d1" and key "k" give
                // ".../device/get/d1?key=k&type=1".
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.deviceGetByIdUrl, id, key, type));
                break;
            case 3 : // location
                // Every other template takes the id in the path first, then the key. Swapping the
                // two arguments would put the key into the path.
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.locationGetByIdUrl, id, key));
                break;
            case 2 : // group
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.groupGetByIdUrl, id, key));
                break;
            case 9 : // group member
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.groupMemberGetByIdUrl, id, key));
                break;
            case 5 : // schedule
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.scheduleGetByIdUrl, id, key));
                break;
            case 11 : // smart
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.smartGetByIdUrl, id, key));
                break;
            case 12 : // smart trigger
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.smartTriggerGetByIdUrl, id, key));
                break;
            case 13 : // smart command
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.smartCmdGetByIdUrl, id, key));
                break;
        }
    }

    /**
     * Expects a single JSON object. An array response would not map onto a non-collection response
     * class.
     */
    @Override
    public void onResult(String json) {
        getCallback().onSuccess(gson.fromJson(json, getResponseClass()));
    }
}
