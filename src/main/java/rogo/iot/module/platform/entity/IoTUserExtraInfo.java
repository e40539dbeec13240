/*
 * Public-field holder for a user's id, email, first name and last name.
 */
package rogo.iot.module.platform.entity;

public class IoTUserExtraInfo {
    public String userId;
    public String email;
    public String firstName;
    public String lastName;
}
