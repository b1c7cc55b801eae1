/*
 * Builds the guide steps for one device family in a fixed order. First comes an auto-start screen
 * reached by explicit component, then a whitelist screen reached by action. On API 23 and later a
 * battery optimization exemption request follows, but only when the app is not yet exempt. The
 * base class then removes steps whose screens don't resolve, falling back to one generic tip.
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

public class GIONEEGuideServiceImpl extends BaseGuideService {


    public GIONEEGuideServiceImpl(Context context) {
        super(context);
    }

    @Override
    public List<GuideBean> getGuideBeans() {
        List<GuideBean> guideBeans = new ArrayList<>();

        // 自启动管理
        GuideBean autoStart = new GuideBean();
        autoStart.setTip("打开凹凹的自启动开关");
        autoStart.setGifId(R.drawable.gionee_start_gif);

        Intent autoStartIntent = new Intent();
        // An explicit component resolves only if that exact package and activity exist on the
        // device.
        ComponentName autoStartComp =
                new ComponentName("com.gionee.softmanager", "com.gionee.softmanager.MainActivity");
        autoStartIntent.setComponent(autoStartComp);
        autoStart.setTargetIntent(autoStartIntent);
        guideBeans.add(autoStart);

        // 纯净后台
        GuideBean pureBackground = new GuideBean();
        Intent pureBackgroundIntent = new Intent();
        // An implicit action is kept if any exported activity handles it.
        pureBackgroundIntent.setAction("com.gionee.softmanager.action.WHITE_LIST_MANAGER");
        pureBackground.setTargetIntent(pureBackgroundIntent);
        pureBackground.setGifId(R.drawable.gionee_pure_gif);
        pureBackground.setTip("添加凹凹至白名单");
        guideBeans.add(pureBackground);

        // 忽略电池优化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = super.context.getPackageName();
            PowerManager pm = (PowerManager) super.context.getSystemService(Context.POWER_SERVICE);
            boolean ignoreBatteryOptimization = pm.isIgnoringBatteryOptimizations(packageName);
            if (!ignoreBatteryOptimization) {
                Intent batteryIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The package: URI names this app as the subject of the exemption request.
                batteryIntent.setData(Uri.parse("package:" + packageName));
                GuideBean battery = new GuideBean();
                battery.setTargetIntent(batteryIntent);
                battery.setGifId(R.drawable.android_m_battery);
                battery.setTip("同意忽略电池优化");
                guideBeans.add(battery);
            }
        }

        super.checkGuideBeansIntent(guideBeans);
        return guideBeans;
    }
}
