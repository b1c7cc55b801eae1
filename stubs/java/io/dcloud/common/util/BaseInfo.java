// Stand-in for the io.dcloud host runtime (not in any registry): the id of the web app it boots.
package io.dcloud.common.util;

public class BaseInfo {

    public static String sDefaultBootApp = "H547E31C8";
}
