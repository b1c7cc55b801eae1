/*
 * Builds up to three guide steps for one device family. Auto-start management and background app
 * management come first, both opened by explicit component in the same system package. On API 23
 * and up a battery optimization exemption follows if the app is not yet exempt. No screen is
 * probed while building; the base class filters every step at the end, keeping those that resolve
 * or the generic fallback tip when none does.
 */
package com.gartazo.cue.core.guide.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.gartazo.cue.R;
import com.gartazo.cue.core.guide.bean.GuideBean;

import java.util.ArrayList;
import java.util.List;

public class LeMobileGuideServiceImpl extends BaseGuideService {


    public LeMobileGuideServiceImpl(Context context) {
        super(context);
    }

    @Override
    public List<GuideBean> getGuideBeans() {
        List<GuideBean> guideBeans = new ArrayList<>();

        // 自启动管理
        GuideBean autoStart = new GuideBean();
        Intent autoStartIntent = new Intent();
        ComponentName autoStartComp =
                new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
        // The component pins the exact activity, so resolution fails rather than picking another
        // app's screen.
        autoStartIntent.setComponent(autoStartComp);
        autoStart.setTargetIntent(autoStartIntent);
        autoStart.setTip("打开凹凹的自启动开关");
        autoStart.setGifId(R.drawable.le_start_gif);
        guideBeans.add(autoStart);


        // 后台应用管理
        GuideBean appProtect = new GuideBean();
        Intent appProtectIntent = new Intent();
        ComponentName appProtectComp =
                new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity");
        appProtectIntent.setComponent(appProtectComp);
        appProtect.setTargetIntent(appProtectIntent);
        appProtect.setTip("打开凹凹的后台保护开关");
        appProtect.setGifId(R.drawable.le_protect_gif);
        guideBeans.add(appProtect);


        // 忽略电池优化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This is skipped below API 23, where the PowerManager query does not exist.
            String packageName = super.context.getPackageName();
            PowerManager pm = (PowerManager) super.context.getSystemService(Context.POWER_SERVICE);
            boolean ignoreBatteryOptimization = pm.isIgnoringBatteryOptimizations(packageName);
            // The step is offered only while the exemption is missing, so once it is granted later
            // builds omit it.
            if (!ignoreBatteryOptimization) {
                Intent batteryIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                batteryIntent.setData(Uri.parse("package:" + packageName));
                GuideBean battery = new GuideBean();
                battery.setTargetIntent(batteryIntent);
                battery.setGifId(R.drawable.android_m_battery);
                battery.setTip("同意忽略电池优化");
                guideBeans.add(battery);
            }
        }

        // Unresolvable steps are removed in place, and the same list object is returned.
        super.checkGuideBeansIntent(guideBeans);
        return guideBeans;
    }
}
