/*
 * Tests SDK start-up, the InnerPushService commands, language-driven config pulls and the
 * TelvevioNativeUtil device queries, all against the stub server. Its static helpers waitFor,
 * installApp and startedService are also used by PromotionTest. setUp clears TelvevioSDK.mContext,
 * sets NetWorkChangeReceiver.APP_NETTYPE to 4 and drops the CommonConfig singleton by reflection,
 * so each test begins from a new SDK context and a rebuilt CommonConfig. tearDown calls unInit
 * whenever a context was set, including tests that assign mContext directly instead of calling
 * init.
 */
package com.telvevio.internalpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telvevio.base.util.Configure;
import com.telvevio.cloudconfig.CloudHelper;
import com.telvevio.cloudconfig.common.CommonConfig;
import com.telvevio.cloudconfig.deepcloudconfig.CloudConfig;
import com.telvevio.data.report.service.NetWorkChangeReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushSdkTest {
    private StubServer server;
    private Application app;

    /**
     * Tries up to 200 times with 50 ms sleeps, about 10 s. Each try first idles the main looper so
     * work posted to the main thread runs before the check. It returns false on timeout, so
     * callers wrap it in assertTrue.
     */
    static boolean waitFor(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Registers the package with a pkg + ".Main" activity under a MAIN/LAUNCHER filter, so
     * launcher-intent lookups resolve to it. The openApp and JumpByType tests assert that
     * component's package.
     */
    static void installApp(Application app, String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Removes started services from the queue until one of the given class appears, discarding
     * every earlier start; it returns null when the queue empties. Passing Object.class never
     * matches, so it clears the whole queue.
     */
    static Intent startedService(Application app, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18795, new File("stubs/server/data"));
        app = RuntimeEnvironment.getApplication();
        TelvevioSDK.mContext = null;
        // NetWorkChangeReceiver keeps this as a static across tests, so it is put back to 4 before
        // each one.
        NetWorkChangeReceiver.APP_NETTYPE = 4;
        // Nulling mInstance makes CommonConfig.getInstanse build a new instance in this test.
        Field config = CommonConfig.class.getDeclaredField("mInstance");
        config.setAccessible(true);
        config.set(null, null);
    }

    @After
    public void tearDown() {
        if (TelvevioSDK.mContext != null) TelvevioSDK.unInit();
        server.stop();
    }

    @Test
    public void initReadsAssetPullsAndReportsOnce() throws Exception {
        TelvevioSDK.init(app);
        // These values come from the config that init reads, and the first InnerPushService start
        // must carry the pull_cloud_config command.
        assertEquals("com.telvevio.demo", CloudHelper.testPkgName);
        assertEquals(1001, TelvevioSDK.DATA_PRODUCT_ID);
        assertEquals(7, TelvevioSDK.FEEDBACK_APP_ID);
        assertEquals("GameRoot", Configure.getUnityMsgReceiverName());
        assertTrue(Configure.getPlayRewardVideoIndependentProcess());
        Intent service = startedService(app, InnerPushService.class);
        assertEquals("pull_cloud_config", service.getStringExtra("command_key"));
        // Running that command must fill the setting section of cloud data and send a
        // telvevio_cloud_pull row to the inner URL.
        Robolectric.buildService(InnerPushService.class, service).create().startCommand(0, 1);
        assertTrue(waitFor(() -> !CloudConfig.getInstance().getData(3, "setting").isEmpty()));
        assertTrue(waitFor(() -> server.reports().contains("/report/inner?table=telvevio_cloud_pull")));
        // A second init must leave CLOUD_PRODUCT_NAME as the test set it, "kept".
        TelvevioSDK.CLOUD_PRODUCT_NAME = "kept";
        TelvevioSDK.init(app);
        assertEquals("kept", TelvevioSDK.CLOUD_PRODUCT_NAME);
    }

    @Test
    public void networkChangeRestartsServiceUntilUnInit() throws Exception {
        TelvevioSDK.init(app);
        // Clears the service starts made by init, so only a start caused by the broadcast is found
        // next.
        startedService(app, Object.class);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(startedService(app, InnerPushService.class));
        TelvevioSDK.unInit();
        assertNull(InternalPushManager.getInnerPushCallBack());
        // Put back to 4 so the second broadcast meets the same starting state as the first; the
        // missing service start then comes from unInit alone.
        NetWorkChangeReceiver.APP_NETTYPE = 4;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(startedService(app, InnerPushService.class));
        TelvevioSDK.init(app);
        assertNotNull(InternalPushManager.getInnerPushCallBack());
    }

    @Test
    public void changeLanguagePullsOnlyOnChangeAndTheServiceProcessPullsIt() throws Exception {
        TelvevioSDK.init(app);
        startedService(app, Object.class);
        // The first call with a new language returns true and sends a pull row with action=1; the
        // same pair again returns false with no new pull.
        assertTrue(TelvevioPromotion.changeLanguage("fr", "en"));
        assertTrue(waitFor(() -> server.reports().matches("(?s).*telvevio_cloud_pull&[^\n]*&action=1&.*")));
        assertEquals("fr", CommonConfig.getInstanse().getString("last_pull_lan", ""));
        assertFalse(TelvevioPromotion.changeLanguage("fr", "en"));
        // A :service process that never saw the call, 8 hours on: its pull command sends the choice.
        Intent chosen = startedService(app, InnerPushService.class);
        // Clearing the stored language, the context and last_pull_time leaves the service process
        // with none of the game process's state.
        Field language = CloudHeplerProxy.class.getDeclaredField("sLanguage");
        language.setAccessible(true);
        language.set(null, "");
        TelvevioSDK.mContext = null;
        CommonConfig.getInstanse().putLong("last_pull_time", 0L);
        shadowOf(app).setProcessName(app.getPackageName() + ":service");
        // The chosen intent runs as start id 1, then a bare pull command as start id 2. The
        // language stays "fr", matching the choice made in the game process.
        Robolectric.buildService(InnerPushService.class, chosen).create().startCommand(0, 1)
                .withIntent(new Intent().putExtra("command_key", "pull_cloud_config")).startCommand(0, 2);
        // Three pieces mean exactly two telvevio_cloud_pull rows: the game process's pull and the
        // service's pull.
        assertTrue(waitFor(() -> server.reports().split("telvevio_cloud_pull").length == 3));
        assertEquals("fr", CommonConfig.getInstanse().getString("last_pull_lan", ""));
    }

    @Test
    public void simValues() {
        TelvevioSDK.mContext = app;
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimOperator("46001");
        shadowOf(tm).setSimCountryIso("cn");
        // The operator "46001" is split into MCC "460" (first three digits) and MNC "01" (the
        // rest). The ISO code "cn" comes back as "86".
        assertEquals("460", TelvevioNativeUtil.getMcc());
        assertEquals("01", TelvevioNativeUtil.getMnc());
        assertEquals("86", TelvevioNativeUtil.getSimCountry());
    }

    @Test
    public void installedAndMissingApps() throws Exception {
        TelvevioSDK.mContext = app;
        installApp(app, "com.telvevio.installed");
        assertTrue(TelvevioNativeUtil.isAppExist("com.telvevio.installed"));
        assertFalse(TelvevioNativeUtil.isAppExist("com.telvevio.missing"));
        assertTrue(TelvevioNativeUtil.openApp("com.telvevio.installed"));
        assertEquals("com.telvevio.installed", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(TelvevioNativeUtil.openApp("com.telvevio.missing"));
        // isGPAvailable stays false until com.android.vending is installed.
        assertFalse(TelvevioNativeUtil.isGPAvailable(app));
        installApp(app, "com.android.vending");
        assertTrue(TelvevioNativeUtil.isGPAvailable(app));
    }

    @Test
    public void playServicesAnswerAndDialog() throws Exception {
        TelvevioSDK.mContext = app;
        // The id starts as "unset" so the wait can tell a null answer from no answer yet.
        String[] id = {"unset"};
        TelvevioNativeUtil.getDeviceAdId(app, advertId -> id[0] = advertId);
        assertTrue(waitFor(() -> id[0] == null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With true as the second argument, a false answer also shows a dialog.
        assertFalse(TelvevioNativeUtil.isHasGooglePlayServices(activity, true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void generatedImeiIsLuhnValidAndStable() {
        TelvevioSDK.mContext = app;
        String imei = TelvevioNativeUtil.getIMEI();
        assertTrue(imei.matches("\\d{15}"));
        int sum = 0;
        // Luhn check: from the rightmost digit, every second digit is doubled (i % 2 + 1 gives 1
        // or 2) and the product's digits are summed, so 7 doubled is 14, which adds 1+4=5. The
        // total must be a multiple of 10.
        for (int i = 0; i < 15; i++) {
            int d = (imei.charAt(14 - i) - '0') * (i % 2 + 1);
            sum += d / 10 + d % 10;
        }
        assertEquals(0, sum % 10);
        // A second call must return the same IMEI.
        assertEquals(imei, TelvevioNativeUtil.getIMEI());
    }

    @Test
    public void abGroupFollowsAndroidId() {
        TelvevioSDK.mContext = app;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a");
        // With ANDROID_ID "a" the group is 1; "d" and the empty id both give 0.
        assertEquals(1, TelvevioNativeUtil.getABTestType());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d");
        assertEquals(0, TelvevioNativeUtil.getABTestType());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(0, TelvevioNativeUtil.getABTestType());
    }

    @Test
    public void deviceFiguresComeFromTheDevice() {
        TelvevioSDK.mContext = app;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", TelvevioNativeUtil.getAndroidId());
        // Each getter must return its Build field; getBranch returns Build.BRAND.
        assertArrayEquals(new String[]{Build.MODEL, Build.BOARD, Build.BRAND, "" + Build.VERSION.SDK_INT, Build.DEVICE,
                        Build.DISPLAY, Build.PRODUCT, Build.VERSION.CODENAME, Build.ID},
                new String[]{TelvevioNativeUtil.getModel(), TelvevioNativeUtil.getBoard(), TelvevioNativeUtil.getBranch(),
                        TelvevioNativeUtil.getOSVersion(), TelvevioNativeUtil.getDevice(), TelvevioNativeUtil.getDisplay(),
                        TelvevioNativeUtil.getProduct(), TelvevioNativeUtil.getCodeName(), TelvevioNativeUtil.getBuildID()});
        assertEquals("en", TelvevioNativeUtil.getLanguage());
        assertEquals("US", TelvevioNativeUtil.getCountry());
        assertTrue(TelvevioNativeUtil.getTotalDiskSpace() >= TelvevioNativeUtil.getFreeDiskSpace());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB (4294967296 bytes) and 1L << 30 is 1 GiB; the RAM getters must return
        // these shadow values unchanged.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(4L << 30, TelvevioNativeUtil.getTotalRamSpace());
        assertEquals(1L << 30, TelvevioNativeUtil.getFreeRamSpace());
        assertTrue(TelvevioNativeUtil.getNumberOfCPUCores() > 0);
    }
}
