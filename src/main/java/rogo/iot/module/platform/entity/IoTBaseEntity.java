/*
 * Base for entity classes, carrying only the public uuid field.
 */
package rogo.iot.module.platform.entity;

public class IoTBaseEntity {
    public String uuid;
}
