/*
 * Builds the guide steps for one device family and chooses between two auto-start screens at build
 * time. The first screen is used when it resolves; otherwise the second is set without a check. A
 * background protection step follows, with a gif that depends on the SDK level, and then an
 * optional battery optimization exemption on API 23 and up. The constructor also reads a system
 * property by reflection, while final filtering and the empty-list fallback come from the base
 * class.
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HUAWEIGuideServiceImpl extends BaseGuideService {

    /**
     * These fields shadow the base fields of the same names and hold the same Build values; code
     * in this class reads these copies, for example sdkVersion at the protect step.
     */
    private String mode = Build.MODEL;
    private int sdkVersion = Build.VERSION.SDK_INT;
    private String releaseVersion = Build.VERSION.RELEASE;
    private String buildVersion;

    public HUAWEIGuideServiceImpl(Context context) {
        super(context);
        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached by
            // reflection; get is static, so the receiver passed to invoke is ignored.
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get",
                    String.class);
            buildVersion = (String) getMethod.invoke(classType, "ro.build.version.emui");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<GuideBean> getGuideBeans() {
        List<GuideBean> guideBeans = new ArrayList<>();
        GuideBean autoStart = new GuideBean();
        Intent autoStartIntent = new Intent();
        ComponentName autoStartComp =
                new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        autoStartIntent.setComponent(autoStartComp);
        // 自启动 && 自启动其他版本兼容
        if(super.checkIntent(autoStartIntent)){
            // The first screen resolved, and each branch pairs its own gif with the screen it
            // picks.
            autoStart.setTargetIntent(autoStartIntent);
            autoStart.setGifId(R.drawable.huawei_start_gif);
        } else {
            Intent autoStartOtherVersionIntent = new Intent();
            ComponentName autoStartOtherVersionComp =
                    new ComponentName("com.huawei.systemmanager",
                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            autoStartOtherVersionIntent.setComponent(autoStartOtherVersionComp);
            autoStart.setGifId(R.drawable.honor7_start_gif);
            // Not checked here: without this screen too, the final filtering drops the step, as
            // every step must keep a target intent.
            autoStart.setTargetIntent(autoStartOtherVersionIntent);
        }

        autoStart.setTip("打开凹凹的自启动开关");
        guideBeans.add(autoStart);


        // 后台保护
        GuideBean appProtect = new GuideBean();
        Intent appProtectIntent = new Intent();
        ComponentName appProtectComp =
                new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity");
        appProtectIntent.setComponent(appProtectComp);
        appProtect.setTargetIntent(appProtectIntent);
        appProtect.setTip("打开凹凹的后台保护开关");

        // Below API 24 one gif is shown and from 24 on another, so for example SDK 23 takes the
        // first.
        if(sdkVersion < Build.VERSION_CODES.N){
            appProtect.setGifId(R.drawable.huawei_protect_gif);
        }else {
            appProtect.setGifId(R.drawable.huawei_protect_emui5);
        }


        guideBeans.add(appProtect);


        // 忽略电池优化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This is the same exemption step as in the other services, added only when the app is
            // not yet exempt.
            String packageName = super.context.getPackageName();
            PowerManager pm = (PowerManager) super.context.getSystemService(Context.POWER_SERVICE);
            boolean ignoreBatteryOptimization = pm.isIgnoringBatteryOptimizations(packageName);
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

        // The protect step is not probed above, so this call is what removes it when that screen
        // is absent.
        super.checkGuideBeansIntent(guideBeans);
        return guideBeans;
    }
}
