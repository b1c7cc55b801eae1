/*
 * Builds the guide steps for one device family by probing screens in a fallback chain. Auto-start
 * uses the first component if it resolves, else a second component below API 23, else an action
 * intent on API 23 and up. The background step tries a trust screen first. Next comes a battery
 * settings screen given this app's package under several extra names, and last a general power
 * consumption screen with a manual tip. An optional battery optimization exemption follows, and
 * the base class drops any step that still fails to resolve.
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

public class OPPOGuideServiceImpl extends BaseGuideService {



    public OPPOGuideServiceImpl(Context context) {
        super(context);
    }

    @Override
    public List<GuideBean> getGuideBeans() {
        List<GuideBean> guideBeans = new ArrayList<>();

        // 自启动
        // 自启动(其他机型)
        // 自启动(6.0以上)
        GuideBean autoStart = new GuideBean();
        autoStart.setTip("打开凹凹的自启动开关");
        Intent autoStartIntent = new Intent();
        ComponentName autoStartComp = new ComponentName("com.oppo.safe",
                "com.oppo.safe.permission.startup.StartupAppListActivity");
        autoStartIntent.setComponent(autoStartComp);

        // When probing fails the SDK level picks the fallback, and the two else-if tests cover
        // every level, so a target is always set.
        if(super.checkIntent(autoStartIntent)){
            autoStart.setGifId(R.drawable.oppo_start_gif);
            autoStart.setTargetIntent(autoStartIntent);
        }
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // For example, at API 22 this component is set without being probed.
            Intent autoStartOtherVersionIntent = new Intent();
            ComponentName autoStartOtherVersionComp =
                    new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
            autoStartOtherVersionIntent.setComponent(autoStartOtherVersionComp);
            autoStart.setGifId(R.drawable.oppo_r9_start_gif);
            autoStart.setTargetIntent(autoStartOtherVersionIntent);

        } // 6.0以上 的自启动
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // This uses the action constructor, so the string is an action rather than a
            // component, and only the base filtering checks it.
            Intent autoStartMIntent = new Intent("com.oppo.safe.permission.PermissionTopActivity");
            autoStart.setGifId(R.drawable.oppo_common_start_gif);
            autoStart.setTargetIntent(autoStartMIntent);
        }


        // The step is added after the branches, so it is always present before filtering.
        guideBeans.add(autoStart);


        // 纯净后台
        GuideBean pureBackground = new GuideBean();
        Intent pureBackgroundIntent = new Intent();
        ComponentName pureBackgroundComp = new ComponentName("com.oppo.purebackground",
                "com.oppo.purebackground.Purebackground_AddTrust_Activity");
        pureBackgroundIntent.setComponent(pureBackgroundComp);

        // The tip is set per branch because each screen needs different instructions.
        if(super.checkIntent(pureBackgroundIntent)){
            pureBackground.setTargetIntent(pureBackgroundIntent);
            pureBackground.setTip("打开凹凹的纯净后台开关");
            pureBackground.setGifId(R.drawable.oppo_pure_gif);
        }
        // 后台冻结设置
        else {
            Intent pureBackgroundOtherIntent = new Intent();
            ComponentName pureBackgroundOtherComp = new ComponentName("com.coloros.oppoguardelf",
                    "com.coloros.powermanager.fuelgaue.PowerAppsBgSetting");
            pureBackgroundOtherIntent.setComponent(pureBackgroundOtherComp);
            // 以多种参数名传入包名
            pureBackgroundOtherIntent.putExtra("pkgName", "com.gartazo.cue");
            pureBackgroundOtherIntent.putExtra("pkgname", "com.gartazo.cue");
            pureBackgroundOtherIntent.putExtra("package", "com.gartazo.cue");
            pureBackgroundOtherIntent.putExtra("pkg", "com.gartazo.cue");
            pureBackgroundOtherIntent.putExtra("packageName", "com.gartazo.cue");
            pureBackgroundOtherIntent.putExtra("packagename", "com.gartazo.cue");
            pureBackgroundOtherIntent.putExtra("package_name", "com.gartazo.cue");
            // The title and dot flag are also passed, and their effect depends on the receiving
            // screen.
            pureBackgroundOtherIntent.putExtra("title", "请关闭以下两项");
            pureBackgroundOtherIntent.putExtra("isDotVisible", true);

            // Extras do not affect intent resolution, so this probe depends only on the component.
            if(super.checkIntent(pureBackgroundOtherIntent)){
                pureBackground.setTargetIntent(pureBackgroundOtherIntent);
                pureBackground.setTip("关闭后台冻结开关");
                pureBackground.setGifId(R.drawable.oppo_r9_frozen_gif);
            }else{
                // 无法拼接参数则进入耗电保护手动操作
                Intent pureBackgroundCommonIntent = new Intent();
                ComponentName pureBackgroundCommonComp = new ComponentName("com.coloros.oppoguardelf",
                        "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity");
                pureBackgroundCommonIntent.setComponent(pureBackgroundCommonComp);

                // This is the last fallback and is set without probing; the tip instead tells the
                // user the manual path.
                pureBackground.setTargetIntent(pureBackgroundCommonIntent);
                pureBackground.setTip(
                        "进入：耗电保护 - 凹凹伙伴闹钟，关闭后台冻结开关");
                pureBackground.setGifId(R.drawable.oppo_common_frozen_gif);
            }

        }
        guideBeans.add(pureBackground);

        // 忽略电池优化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This is the same exemption flow as in the other services, and only its tip text
            // differs.
            String packageName = super.context.getPackageName();
            // 调用系统方法检测应用是否已经加入到忽略电池优化名单
            PowerManager pm = (PowerManager) super.context.getSystemService(Context.POWER_SERVICE);
            boolean ignoreBatteryOptimization = pm.isIgnoringBatteryOptimizations(packageName);
            if (!ignoreBatteryOptimization) {
                Intent batteryIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                batteryIntent.setData(Uri.parse("package:" + packageName));
                GuideBean battery = new GuideBean();
                battery.setTargetIntent(batteryIntent);
                battery.setGifId(R.drawable.android_m_battery);
                battery.setTip("忽略电池优化");
                guideBeans.add(battery);
            }

        }
        // Any unprobed fallback chosen above is removed here if it does not resolve.
        super.checkGuideBeansIntent(guideBeans);
        return guideBeans;
    }
}
