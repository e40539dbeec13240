/*
 * Lists every entity of one kind, picked by a numeric type code. The response, a JSON array, is
 * parsed into an ArrayList whose element type is the response class.
 */
package galnetro;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import rogo.iot.module.platform.callback.RequestCallback;

public class EntityGetAllRequest extends ApiRequest {
    private static final Gson gson = new Gson();


    public EntityGetAllRequest(String key, int type, Class responseClass, RequestCallback callback) {
        super(responseClass, callback);
        // The same codes as the add request, plus 1 for device and 9 for group member. For
        // schedules (5) the getAll template is used. An unmatched code adds no URL.
        switch (type) {
            case 1: // device
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.deviceGetUrl, key));
                break;
            case 3 : // location
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.locationGetUrl, key));
                break;
            case 2 : // group
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.groupGetUrl, key));
                break;
            case 9 : // group member
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.groupMemberGetUrl, key));
                break;
            case 5 : // schedule
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.scheduleGetAllUrl, key));
                break;
            case 11 : // smart
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.smartGetUrl, key));
                break;
            case 12 : // smart trigger
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.smartTriggerGetUrl, key));
                break;
            case 13 : // smart command
                addUrl(String.format(ApiUrls.baseUrl + ApiUrls.smartCmdGetUrl, key));
                break;
        }
    }

    @Override
    public void onResult(String json) {
        // The response class comes in as a raw Class, so the list type is built at runtime. For
        // example, responseClass Foo gives ArrayList<Foo>, and Gson creates Foo objects instead of
        // generic maps.
        Type t = TypeToken.getParameterized(ArrayList.class, getResponseClass()).getType();
        getCallback().onSuccess(gson.fromJson(json, t));
    }
}
