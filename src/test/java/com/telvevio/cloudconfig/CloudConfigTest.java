/*
 * Robolectric tests of the cloud config pull. A local StubServer serves JSON config files,
 * PullCloudConfig fetches them on BackgroundThread, and CloudConfigExtra reads the stored sections
 * through typed getters. The fake InnerCallBack supplies host values and records each reportInfoc
 * as "action:magicVer" in reports, which the tests compare as strings. start must run before a
 * pull, drain waits for background work and for main-looper posts, and tearDown resets the static
 * CloudHelper and callback state between tests.
 */
package com.telvevio.cloudconfig;

import static com.telvevio.cloudconfig.deepcloudconfig.CloudConfigExtra.getIntValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telvevio.base.util.BackgroundThread;
import com.telvevio.cloudconfig.callback.InnerCallBack;
import com.telvevio.cloudconfig.callback.InnerCallBackHelper;
import com.telvevio.cloudconfig.deepcloudconfig.CloudConfigExtra;
import com.telvevio.cloudconfig.deepcloudconfig.PullCloudConfig;
import com.telvevio.cloudconfig.init.CloudConfigEnv;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write list because reportInfoc can run on the background thread while the test
     * thread reads the list.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private static final File DATA = new File("stubs/server/data");
    /**
     * Mutable, so a test can change the language the callback reports, e.g. before a locale-change
     * broadcast.
     */
    private String lan = "en";
    private final PullCloudConfig pull = PullCloudConfig.getInstance();
    private StubServer server;

    private final InnerCallBack callBack = new InnerCallBack() {
        public String getApkVersion() { return "1.0"; }
        public String getPkgName() { return "com.telvevio.host"; }
        public String getLanParams() { return lan; }
        public String getChannelId() { return "200"; }
        public void reportInfoc(String magicVer, int action, String remark, String url) { reports.add(action + ":" + magicVer); }
        public String getGaid() { return ""; }
        public String getPicksVersion() { return "7"; }
        public String getImei() { return ""; }
    };

    private void start(File dir, InnerCallBack cb) throws Exception {
        server = StubServer.start(0, dir);
        // Points CloudConfigEnv at the server's /config path on the port StubServer chose.
        CloudConfigEnv.init(app, "http://127.0.0.1:" + server.port() + "/config", "demo");
        // writeConfig writes cloud/com.telvevio.demo.json to match this name; a later test
        // switches to an unknown name to make a pull fail.
        CloudHelper.testPkgName = "com.telvevio.demo";
        InnerCallBackHelper.initCallBack(cb);
    }

    private static void drain() throws Exception {
        // Waits until a marker task, posted after the pull, has run on BackgroundThread (failing
        // after 20 s). It then idles the main looper to deliver anything posted back.
        CountDownLatch done = new CountDownLatch(1);
        BackgroundThread.post(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Resets static state, so the next test starts uninitialised and with no callback.
        CloudHelper.unInit();
        InnerCallBackHelper.initCallBack(null);
        if (server != null) server.stop();
    }

    @Test
    public void pullFromServerReachesTypedGettersAndReceivers() throws Exception {
        start(DATA, callBack);
        int[] updates = {0};
        CloudHelper.addReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { updates[0]++; }
        });
        // Forced pull; drain then waits for the fetch and for the update to reach the receiver.
        pull.getConfig(true);
        drain();
        // The getter still returns the pulled value after clearData, so the data must outlast that
        // call.
        CloudConfigExtra.clearData();
        assertEquals("1", CloudConfigExtra.getStringValue(3, "setting", "red_dot_priority", ""));
        // One success report, action 1 with magic_ver 1 from the served file.
        assertEquals("[1:1]", reports.toString());
        assertEquals(1, updates[0]);
    }

    /**
     * Writes a config with magic_ver 2 and two func_type 3 sections, setting and result, each
     * holding the given raw JSON as data.
     */
    private void writeConfig(File dir, String setting, String result) throws Exception {
        Files.write(new File(dir, "cloud/com.telvevio.demo.json").toPath(), ("{\"magic_ver\":\"2\",\"configs\":["
                + "{\"func_type\":3,\"section\":\"setting\",\"data\":" + setting + "},"
                + "{\"func_type\":3,\"section\":\"result\",\"data\":" + result + "}]}").getBytes("UTF-8"));
    }

    @Test
    public void updateDataRefreshesChangedDropsEmptiedKeepsOnFailure() throws Exception {
        File dir = tmp.newFolder();
        new File(dir, "cloud").mkdir();
        writeConfig(dir, "{\"red_dot_priority\":1}", "{\"red_dot_priority\":2}");
        start(dir, callBack);
        pull.getConfig("");
        drain();
        CloudConfigExtra.clearData();
        assertEquals(1, getIntValue(3, "setting", "red_dot_priority", 0));
        assertEquals(2, getIntValue(3, "result", "red_dot_priority", 0));

        // Second pull: setting changes to 5 and result's data becomes an empty JSON string, after
        // which its key reads the default 0.
        writeConfig(dir, "{\"red_dot_priority\":5}", "\"\"");
        pull.getConfig("");
        drain();
        assertEquals(5, getIntValue(3, "setting", "red_dot_priority", 0));
        assertEquals(0, getIntValue(3, "result", "red_dot_priority", 0));

        // The server has no file for this name, so the pull fails. It reports action 2 with an
        // empty version, and the earlier setting value 5 is kept.
        CloudHelper.testPkgName = "com.telvevio.unknown";
        pull.getConfig("");
        drain();
        // Two successful pulls of magic_ver 2 each report "1:2", then the failure reports "2:".
        assertEquals("[1:2, 1:2, 2:]", reports.toString());
        assertEquals(5, getIntValue(3, "setting", "red_dot_priority", 0));
    }

    @Test
    public void localeChangeBroadcastStartsPull() throws Exception {
        start(DATA, callBack);
        lan = "fr";
        // The locale broadcast alone starts a pull. Idling delivers it, drain waits for the fetch,
        // and one success report results.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        drain();
        assertEquals("[1:1]", reports.toString());
    }

    @Test
    public void notForcedPullSkippedWhileFreshStringFormPulls() throws Exception {
        start(DATA, callBack);
        pull.getConfig(true);
        drain();
        // Not forced and right after a pull, so nothing is fetched and the count stays at 1.
        pull.getConfig(false);
        drain();
        assertEquals(1, reports.size());
        // The String overload pulls even while the data is fresh, and the forced pull after it
        // fetches again, for 3 reports in all.
        pull.getConfig("");
        drain();
        pull.getConfig(true);
        drain();
        assertEquals(3, reports.size());
    }

    @Test
    public void worksWithoutCallback() throws Exception {
        // A null callback must not break pulls; InnerCallBackHelper falls back to defaults such as
        // an empty language.
        start(DATA, null);
        assertEquals("", InnerCallBackHelper.getLanParams());
        // Reporting without a callback must not throw.
        InnerCallBackHelper.reportInfoc("1", 1, "", "");
        pull.getConfig(true);
        drain();
        CloudConfigExtra.clearData();
        assertEquals(1, getIntValue(3, "setting", "red_dot_priority", 0));
    }
}
