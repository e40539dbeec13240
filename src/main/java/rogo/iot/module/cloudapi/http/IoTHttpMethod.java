/*
 * Enumerates four request method names for the HTTP request types.
 */
package rogo.iot.module.cloudapi.http;

public enum IoTHttpMethod {
    GET,
    POST,
    UPDATE,
    DELETE,
}
