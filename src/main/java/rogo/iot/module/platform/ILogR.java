/*
 * D prints the tag and each value separated by spaces to stdout; D("T", 1, null) prints "T 1
 * null".
 */
package rogo.iot.module.platform;

public class ILogR {
    public static void D(String tag, Object... values) {
        StringBuilder line = new StringBuilder(tag);
        for (Object value : values) {
            line.append(' ').append(value);
        }
        System.out.println(line);
    }
}
