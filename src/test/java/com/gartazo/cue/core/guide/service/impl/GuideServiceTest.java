/*
 * Checks the steps each guide implementation offers against screens registered in Robolectric's
 * package manager. A step stays only when an exported screen answers its intent, and fallback
 * lists take the screen that exists. An installed security app's version chooses the step, and the
 * power manager decides the battery step. Screens registered within one test stay registered, so
 * later calls in the same test see the earlier ones too.
 */
package com.gartazo.cue.core.guide.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.provider.Settings;

import com.gartazo.cue.CueCase;
import com.gartazo.cue.R;
import com.gartazo.cue.core.guide.bean.GuideBean;
import com.gartazo.cue.core.guide.service.GuideService;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GuideServiceTest extends CueCase {

    private ShadowPackageManager packages() {
        return shadowOf(app.getPackageManager());
    }

    /** A screen of another app, answering its component and, if given, an action. */
    private void screen(String pkg, String cls, boolean exported, String action, String scheme) {
        // The component is always registered, so the screen answers an explicit intent; when an
        // action is given, the filter also lets it answer an implicit one.
        ComponentName component = new ComponentName(pkg, cls);
        // exported=false lets a test register a screen that matches but that the implementation
        // must reject.
        packages().addActivityIfNotPresent(component).exported = exported;
        if (action != null) {
            IntentFilter filter = new IntentFilter(action);
            // Implicit startActivity resolution matches only filters that include
            // CATEGORY_DEFAULT, so without it the action would never resolve.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (scheme != null) {
                // With a scheme, the filter matches only intents carrying data of that scheme,
                // such as "package:com.gartazo.cue".
                filter.addDataScheme(scheme);
            }
            packages().addIntentFilterForActivity(component, filter);
        }
    }

    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Only the package name and versionCode are set; versionCode is what the version test
        // varies.
        info.versionCode = versionCode;
        packages().installPackage(info);
    }

    private static void assertStep(GuideBean step, String tip, int gifId, String target) {
        assertEquals(tip, step.getTip());
        assertEquals(gifId, step.getGifId());
        Intent intent = step.getTargetIntent();
        // An explicit target is identified by its component's class name and an implicit one by
        // its action, so a single string checks either kind.
        assertEquals(target, intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
    }

    @Test
    public void withNoScreenAnsweringOnlyTheGenericTipIsLeft() {
        // With nothing registered, each of these seven gives exactly one step: the generic tip
        // with no target intent.
        for (GuideService service : Arrays.asList(new GIONEEGuideServiceImpl(app), new HUAWEIGuideServiceImpl(app),
                new LeMobileGuideServiceImpl(app), new MeizuGuideServiceImpl(app), new OPPOGuideServiceImpl(app),
                new SamsungGuideServiceImpl(app), new VivoGuideServiceImpl(app))) {
            List<GuideBean> steps = service.getGuideBeans();
            assertEquals(service.getClass().getSimpleName(), 1, steps.size());
            assertEquals("请在手机设置中，允许\"凹凹伙伴闹钟\"自启动，并打开后台保护", steps.get(0).getTip());
            assertNull(steps.get(0).getTargetIntent());
        }
        // Xiaomi's task-lock step only shows how, and needs no screen
        List<GuideBean> xiaomi = new XiaomiGuideServiceImpl(app).getGuideBeans();
        assertEquals(1, xiaomi.size());
        assertStep(xiaomi.get(0), "打开凹凹的任务保护锁", R.drawable.xiaomi_recent, "com.gartazo.cue.action.JustGifAction");
    }

    @Test
    public void aStepStaysOnlyWhenAnExportedScreenAnswersIt() {
        // The first screen is exported and answers only by component; the second matches its
        // action but is not exported.
        screen("com.gionee.softmanager", "com.gionee.softmanager.MainActivity", true, null, null);
        screen("com.gionee.softmanager", "com.gionee.softmanager.WhiteList", false,
                "com.gionee.softmanager.action.WHITE_LIST_MANAGER", null);

        // Only the exported screen survives, so one step remains, and it targets that screen by
        // class name.
        List<GuideBean> steps = new GIONEEGuideServiceImpl(app).getGuideBeans();
        assertEquals(1, steps.size());
        assertStep(steps.get(0), "打开凹凹的自启动开关", R.drawable.gionee_start_gif, "com.gionee.softmanager.MainActivity");
    }

    @Test
    public void fallbackChainsPickTheScreenThatIsThere() {
        // Only one screen of this fallback chain exists, and the single step points at it.
        screen("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", true, null, null);
        List<GuideBean> huawei = new HUAWEIGuideServiceImpl(app).getGuideBeans();
        assertEquals(1, huawei.size());
        assertStep(huawei.get(0), "打开凹凹的自启动开关", R.drawable.honor7_start_gif,
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");

        // Both screens here are exported; the first is reached by action and the second by
        // component.
        screen("com.oppo.safe", "com.oppo.safe.PermissionTop", true, "com.oppo.safe.permission.PermissionTopActivity", null);
        screen("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerAppsBgSetting", true, null, null);
        List<GuideBean> oppo = new OPPOGuideServiceImpl(app).getGuideBeans();
        // The two steps come in this order: the start step reached by action, then the background
        // step with the app's package passed as pkgName.
        assertEquals(2, oppo.size());
        assertStep(oppo.get(0), "打开凹凹的自启动开关", R.drawable.oppo_common_start_gif,
                "com.oppo.safe.permission.PermissionTopActivity");
        assertStep(oppo.get(1), "关闭后台冻结开关", R.drawable.oppo_r9_frozen_gif,
                "com.coloros.powermanager.fuelgaue.PowerAppsBgSetting");
        assertEquals("com.gartazo.cue", oppo.get(1).getTargetIntent().getStringExtra("pkgName"));

        screen("com.samsung.android.sm", "com.samsung.android.sm.Dashboard", true, "com.samsung.android.sm.ACTION_DASHBOARD", null);
        List<GuideBean> samsung = new SamsungGuideServiceImpl(app).getGuideBeans();
        assertEquals(1, samsung.size());
        assertStep(samsung.get(0), "打开凹凹的自启动开关", R.drawable.samsung_start_gif, "com.samsung.android.sm.ACTION_DASHBOARD");

        // This details screen takes the "package" scheme, so a step only matches it if its data is
        // a package URI.
        screen("com.android.settings", "com.android.settings.AppDetails", true, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package");
        screen("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity", true, null, null);
        List<GuideBean> xiaomi = new XiaomiGuideServiceImpl(app).getGuideBeans();
        // There are three steps: the hidden-apps screen with package_name set, then the
        // app-details screen, then a third step not checked here.
        assertEquals(3, xiaomi.size());
        assertStep(xiaomi.get(0), "将凹凹设置为后台无限制", R.drawable.xiaomi_invisible_gif,
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        assertEquals("com.gartazo.cue", xiaomi.get(0).getTargetIntent().getStringExtra("package_name"));
        assertStep(xiaomi.get(1), "「允许锁屏显示」 「允许后台弹出界面」 「允许显示悬浮窗」", R.drawable.xiaomi_alert,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data URI names the app's own package, which is what the scheme filter matched.
        assertEquals("package:com.gartazo.cue", xiaomi.get(1).getTargetIntent().getDataString());
    }

    @Test
    public void theSecurityAppVersionPicksTheStep() {
        // Versions 4000001 and 4000000 reach the same action but give different steps: the higher
        // one gives the background-permissions tip and gif, the lower one the start tip and gif.
        install("com.meizu.safe", 4000001);
        screen("com.meizu.safe", "com.meizu.safe.SecurityActivity", true, "com.meizu.safe.security.SHOW_APPSEC", null);
        assertStep(new MeizuGuideServiceImpl(app).getGuideBeans().get(0), "「允许桌面悬浮窗」 「允许后台运行」 「允许锁屏下显示界面」",
                R.drawable.meizu_background_gif, "com.meizu.safe.security.SHOW_APPSEC");
        // After reinstalling with the lower version, the screen is registered again before the
        // implementation is asked once more.
        install("com.meizu.safe", 4000000);
        screen("com.meizu.safe", "com.meizu.safe.SecurityActivity", true, "com.meizu.safe.security.SHOW_APPSEC", null);
        assertStep(new MeizuGuideServiceImpl(app).getGuideBeans().get(0), "打开凹凹的自启动开关",
                R.drawable.meizu_start_gif, "com.meizu.safe.security.SHOW_APPSEC");

        // At version 4001, with both screens present, the permission-detail screen wins and
        // carries the app's package as packagename.
        install("com.iqoo.secure", 4001);
        screen("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity", true, null, null);
        screen("com.iqoo.secure", "com.iqoo.secure.MainActivity", true, null, null);
        GuideBean vivo = new VivoGuideServiceImpl(app).getGuideBeans().get(0);
        assertStep(vivo, "打开凹凹的自启动开关", R.drawable.vivo_x9_start_gif, "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
        assertEquals("com.gartazo.cue", vivo.getTargetIntent().getStringExtra("packagename"));
        // At version 4000 the other screen is chosen, with its own gif.
        install("com.iqoo.secure", 4000);
        screen("com.iqoo.secure", "com.iqoo.secure.MainActivity", true, null, null);
        assertStep(new VivoGuideServiceImpl(app).getGuideBeans().get(0), "打开凹凹的自启动开关",
                R.drawable.vivo_start_gif, "com.iqoo.secure.MainActivity");
    }

    @Test
    public void theBatteryStepShowsOnlyWhileOptimizationsApply() {
        // A battery-optimization screen taking the "package" scheme is the only screen registered
        // in this test.
        screen("com.android.settings", "com.android.settings.Battery", true,
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, "package");
        List<GuideBean> steps = new SamsungGuideServiceImpl(app).getGuideBeans();
        assertEquals(1, steps.size());
        // While optimizations apply, the single step asks to ignore them, using this app's package
        // URI.
        assertStep(steps.get(0), "同意忽略电池优化", R.drawable.android_m_battery, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        assertEquals("package:com.gartazo.cue", steps.get(0).getTargetIntent().getDataString());

        // Once the app is exempt, the battery step is dropped and the first step has no target,
        // like the generic tip.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations("com.gartazo.cue", true);
        assertNull(new SamsungGuideServiceImpl(app).getGuideBeans().get(0).getTargetIntent());
    }
}
