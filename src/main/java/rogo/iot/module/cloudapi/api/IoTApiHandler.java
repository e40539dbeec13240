/*
 * Declares the asynchronous cloud API contract, where each call reports its result through a
 * RequestCallback, and keeps a process-wide slot for one implementation. Every subclass
 * constructor overwrites that slot, so instance() returns the most recently constructed handler,
 * or null before any exists. IoTCloud reads this slot once, when it is constructed.
 */
package rogo.iot.module.cloudapi.api;

import java.util.Collection;

import rogo.iot.module.cloudapi.http.IoTHttpRequest;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTBaseEntity;

public abstract class IoTApiHandler {
    /**
     * Written by each constructor with no synchronization; there is no setter, so it can only be
     * replaced by building another subclass instance.
     */
    static private IoTApiHandler inst;

    static public IoTApiHandler instance() {
        return inst;
    }

    public IoTApiHandler() {
        inst = this;
    }

    public abstract <T> void callApiGetCloudConfig(String url, String customUrl, Class<T> c, RequestCallback<T> cb);

    public abstract <T extends IoTBaseEntity> void callApiAddDevice(String endpoint, String serialized, int option, Class<T> clazz, RequestCallback<T> requestCallback);
    public abstract <T> void callApiGet(String url, Class<T> c, RequestCallback<T> cb) ;
    public abstract <T> void callApiPost(String url, String data, Class<T> c, RequestCallback<T> cb) ;

    public abstract <T extends IoTBaseEntity> void callApiGetEntity(String id, int type, Class<T> clazz, RequestCallback<T> callback) ;
    /**
     * Entities of the given type come back together as one Collection in a single callback.
     */
    public abstract <T extends IoTBaseEntity> void callApiGetEntities(int type, Class<T> clazz, RequestCallback<Collection<T>> callback) ;
    public abstract <T extends IoTBaseEntity> void callApiAddEntity(String json, int type, Class<T> clazz, RequestCallback<T> requestCallback);
    public abstract <T extends IoTBaseEntity> void callApiUpdateEntity(String json, int type, Class<T> clazz, RequestCallback<T> requestCallback);
    public abstract <T extends IoTBaseEntity> void callApiDeleteEntity(String json, int type, Class<T> clazz, RequestCallback<T> requestCallback);


    public abstract void callHttpRequest(IoTHttpRequest req);

    /**
     * Lets the caller choose whether the token and the app key are attached; the one-argument
     * overload leaves that choice to the implementation.
     */
    public abstract void callHttpRequest(IoTHttpRequest req, boolean withToken, boolean withAppKey);
}
