// Stand-in for the io.dcloud host runtime (not in any registry): its string helper.
package io.dcloud.common.util;

public class PdrUtil {

    public static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0 || "null".equals(value.toString());
    }
}
