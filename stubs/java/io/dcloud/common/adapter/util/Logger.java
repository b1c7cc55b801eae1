// Stand-in for the io.dcloud host runtime (not in any registry): the host's logger.
package io.dcloud.common.adapter.util;

import android.util.Log;

public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
