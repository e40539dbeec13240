/*
 * Creates an entity of one kind, chosen by a numeric type code. The serialized JSON is posted as
 * the body, and the response is mapped by Gson onto the response class.
 */
package galnetro;

import com.google.gson.Gson;

import rogo.iot.module.platform.callback.RequestCallback;

public class EntityAddRequest extends ApiRequest {
    private static final Gson gson = new Gson();

    public EntityAddRequest(String key, String serialized, int type, Class responseClass, RequestCallback callback) {
        super(responseClass, callback);
        // Type codes: 3 location, 2 group, 5 schedule, 11 smart, 12 smart trigger, 13 smart
        // command. Any other code, such as 1 for a device, matches no case and adds no URL.
        // Devices are added through DeviceAddRequest instead.
        switch (type) {
            case 3 : // location
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.locationAddUrl, key));
                break;
            case 2 : // group
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.groupAddUrl, key));
                break;
            case 5 : // schedule
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.scheduleAddUrl, key));
                break;
            case 11 : // smart
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.smartAddUrl, key));
                break;
            case 12 : // smart trigger
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.smartTriggerAddUrl, key));
                break;
            case 13 : // smart command
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.smartCmdAddUrl, key));
                break;
        }
        // The body is posted exactly as given, with no array wrapping, unlike the device add
        // request.
        addPostBody(serialized);
    }

    @Override
    public void onResult(String json) {
        getCallback().onSuccess(gson.fromJson(json, getResponseClass()));
    }
}
