// Stand-in for the MarsDaemon keep-alive library (not in any registry): puts a component of this app
// back to its manifest's enabled state.
package com.marswin89.marsdaemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static void setComponentDefault(Context context, String componentClassName) {
        ComponentName component = new ComponentName(context.getPackageName(), componentClassName);
        context.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }
}
