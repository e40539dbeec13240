/*
 * Holds the parts of one HTTP request (URL, raw body, form fields and headers), set through add
 * calls that each return the same object so they can be chained, and declares result and error
 * callbacks that a concrete subclass must implement.
 */
package rogo.iot.module.cloudapi.http;

import java.util.HashMap;

public abstract class IoTHttpRequest {
    private String url;
    private String body;
    private HashMap<String, String> formBody;
    private HashMap<String, String> header;
    public IoTHttpRequest addUrl(String url) {
        this.url = url;
        return this;
    }

    public IoTHttpRequest addPostBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * Stores the given map itself, not a copy, so later changes to it show through getFormBody.
     */
    public IoTHttpRequest addPostFormBody(HashMap<String, String> hashMap) {
        this.formBody = hashMap;
        return this;
    }

    /**
     * The header map is created on the first call, so getHeader returns null until a header is
     * added.
     */
    public IoTHttpRequest addHeader(String key, String value) {
        if (header == null) {
            header = new HashMap<>();
        }
        header.put(key, value);
        return this;
    }
    /**
     * Before any header has been added this does nothing.
     */
    public IoTHttpRequest removeHeader(String key) {
        if (header != null) {
            header.remove(key);
        }
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public HashMap<String, String> getFormBody() {
        return formBody;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public abstract void onResult(String body);
    public abstract void onError(int code, String body);

}
