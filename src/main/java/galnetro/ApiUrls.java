/*
 * Endpoint templates for the entity REST API, used by joining baseUrl in front and filling the
 * placeholders with String.format. Every template ends with the key query parameter, and by-id
 * templates put an id placeholder in the path before it. Callers therefore pass the id first, then
 * the key, then any extra numeric value.
 */
package galnetro;

public class ApiUrls {
    /**
     * Mutable and shared by every request class, which reads it each time it builds a URL. It must
     * be set before any request is built. While it is empty, the built URLs stay relative, such as
     * "location/get?key=abc".
     */
    public static String baseUrl = "";
    /**
     * Appended to each template, so the key fills the first %s after the path id, if there is one.
     */
    private static final String keyParamFormat = "key=%s";

    //Data Sync
    public static final String syncInfoGetUrl = "syncinfo/get?"+keyParamFormat;

    //Entity
    public static final String locationGetByIdUrl = "location/get/%s?"+keyParamFormat;
    public static final String locationGetUrl = "location/get?"+keyParamFormat;
    public static final String locationUpdateUrl = "location/update?"+keyParamFormat;
    public static final String locationDeleteUrl = "location/delete?"+keyParamFormat;
    public static final String locationAddUrl = "location/add?"+keyParamFormat;

    public static final String groupGetByIdUrl = "group/get/%s?"+keyParamFormat;
    public static final String groupGetUrl = "group/get?"+keyParamFormat;
    public static final String groupUpdateUrl = "group/update?"+keyParamFormat;
    public static final String groupDeleteUrl = "group/delete?"+keyParamFormat;
    public static final String groupAddUrl = "group/add?"+keyParamFormat;

    /**
     * Group members have get, update and delete templates but no add template, and
     * EntityAddRequest has no case for them.
     */
    public static final String groupMemberGetByIdUrl = "groupmember/get/%s?"+keyParamFormat;
    public static final String groupMemberGetUrl = "groupmember/get?"+keyParamFormat;
    public static final String groupMemberUpdateUrl = "groupmember/update?"+keyParamFormat;
    public static final String groupMemberDeleteUrl = "groupmember/delete?"+keyParamFormat;

    /**
     * Three placeholders in order: id, key, then a %d type value. With id "d1", key "k" and type
     * 1, it formats to "device/get/d1?key=k&type=1".
     */
    public static final String deviceGetByIdUrl = "device/get/%s?"+keyParamFormat+"&type=%d";
    public static final String deviceGetUrl = "device/get?"+keyParamFormat;
    public static final String deviceUpdateUrl = "device/update?"+keyParamFormat;
    public static final String deviceDeleteUrl = "device/delete?"+keyParamFormat;
    /**
     * Two placeholders: the key, then a %d option. With key "k" and option 2, it formats to
     * "device/add?key=k&option=2".
     */
    public static final String deviceAddUrl = "device/add?"+keyParamFormat+"&option=%d";

    public static final String smartGetByIdUrl = "smart/get/%s?"+keyParamFormat;
    public static final String smartGetUrl = "smart/get?"+keyParamFormat;
    public static final String smartUpdateUrl = "smart/update?"+keyParamFormat;
    public static final String smartDeleteUrl = "smart/delete?"+keyParamFormat;
    public static final String smartAddUrl = "smart/add?"+keyParamFormat;

    public static final String smartCmdGetByIdUrl = "smartcmd/get/%s?"+keyParamFormat;
    public static final String smartCmdGetUrl = "smartcmd/get?"+keyParamFormat;
    public static final String smartCmdUpdateUrl = "smartcmd/update?"+keyParamFormat;
    public static final String smartCmdDeleteUrl = "smartcmd/delete?"+keyParamFormat;
    public static final String smartCmdAddUrl = "smartcmd/add?"+keyParamFormat;

    public static final String smartTriggerGetByIdUrl = "smarttrigger/get/%s?"+keyParamFormat;
    public static final String smartTriggerGetUrl = "smarttrigger/get?"+keyParamFormat;
    public static final String smartTriggerUpdateUrl = "smarttrigger/update?"+keyParamFormat;
    public static final String smartTriggerDeleteUrl = "smarttrigger/delete?"+keyParamFormat;
    public static final String smartTriggerAddUrl = "smarttrigger/add?"+keyParamFormat;

    public static final String scheduleGetByIdUrl = "schedule/get/%s?"+keyParamFormat;
    /**
     * The schedule list path is getAll, unlike the plain get used by the other list templates.
     */
    public static final String scheduleGetAllUrl = "schedule/getAll?"+keyParamFormat;
    public static final String scheduleUpdateUrl = "schedule/update?"+keyParamFormat;
    public static final String scheduleDeleteUrl = "schedule/delete?"+keyParamFormat;
    public static final String scheduleAddUrl = "schedule/add?"+keyParamFormat;
}
