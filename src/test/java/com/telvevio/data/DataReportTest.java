/*
 * Runs the data-report path against a local stub HTTP server under Robolectric and checks the
 * request lines the server logged. Each test sets up reporting through UnityDataUtil or
 * DataReportManager, sends rows, and reads them back with rows(n). setUp resets the static
 * DataReportManager settings so values from one test do not carry into the next. tearDown puts
 * back the main process name, because several tests pose as the ":service" process. The tests
 * cover argument versus saved-value precedence, routing by table between the game and inner URLs,
 * service restarts, a single play-time span, and network listener delivery.
 */
package com.telvevio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telvevio.base.util.RuntimeCheck;
import com.telvevio.data.report.DataReportManager;
import com.telvevio.data.report.UnityDataUtil;
import com.telvevio.data.report.service.DataReportSerivce;
import com.telvevio.data.report.service.NetWorkChangeReceiver;
import com.telvevio.internalpush.SdkVersion;
import com.telvevio.internalpush.TelvevioSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataReportTest {
    private StubServer server;
    private Application app;
    private String game, inner;

    @Before
    public void setUp() throws Exception {
        // Every test in these files binds port 18795 and serves stubs/server/data, so tearDown
        // must stop the server before the next test starts it again.
        server = StubServer.start(18795, new File("stubs/server/data"));
        app = RuntimeEnvironment.getApplication();
        // Rows are told apart by path: game-table rows land on /report/game and inner-table rows
        // on /report/inner.
        game = "http://127.0.0.1:" + server.port() + "/report/game";
        inner = "http://127.0.0.1:" + server.port() + "/report/inner";
        // A null test URL lets each row go to its per-table endpoint; testReportUrlTakesEveryRow
        // sets one to override that.
        DataReportManager.setTestReportUrl(null);
        DataReportManager.setAppsflyerDeviceId("");
        DataReportManager.setProductName("demo");
        DataReportManager.setSdkVer("9");
    }

    @After
    public void tearDown() {
        server.stop();
        // Restores the name that some tests switch to ":service", then runs RuntimeCheck.init
        // again under the main name.
        shadowOf(app).setProcessName(app.getPackageName());
        RuntimeCheck.init(app);
    }

    /**
     * The assertions show 11 is the product id on game rows and 22 the product id on inner rows,
     * with channel "gp" and child channel "sub".
     */
    private void init() {
        UnityDataUtil.init(app, "gp", "sub", "", "data/innerkfmt.dat", 1, 2, 11, 22, game, inner);
    }

    /** Waits (bounded) for n rows and returns what the server received. */
    private String[] rows(int n) throws Exception {
        String r;
        // The server's log ends each row with "\n", and split with limit -1 keeps the trailing
        // empty piece, so length-1 counts rows: "a\nb\n" gives 3 pieces, so 2 rows. The loop polls
        // every 50 ms up to 100 times, about 5 s, and then returns whatever arrived.
        for (int i = 0; (r = server.reports()).split("\n", -1).length - 1 < n && i < 100; i++) Thread.sleep(50);
        // A plain split drops the trailing empty piece, so the array holds exactly the received
        // rows. A caller that asks for more rows than it asserts relies on this timeout to prove
        // that a row never came.
        return r.isEmpty() ? new String[0] : r.split("\n");
    }

    @Test
    public void initUsesArgumentsThenSavedValuesAndUnityInitStartsService() throws Exception {
        // The first row is sent before unityInitData, so it must carry init's arguments: product
        // 11, gp, sub.
        init();
        DataReportManager.reportData("game_level", "level=1");
        UnityDataUtil.unityInitData(app, "amz", "kid", "", "", 3, 4, 33, 44, game, inner);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DataReportSerivce.class.getName(), started.getComponent().getClassName());
        assertEquals(inner, started.getStringExtra("inner_rpt_url"));
        assertEquals(33, started.getIntExtra("my_id", 0));
        // A later init with other values and an unreachable URL must not change the second row,
        // which still carries what unityInitData saved.
        UnityDataUtil.init(app, "x", "y", "", "", 0, 0, 0, 0, "http://127.0.0.1:1/", "");
        DataReportManager.reportData("game_level", "level=2");
        String[] r = rows(2);
        assertTrue(r[0], r[0].startsWith("/report/game?table=game_level&product_id=11&channel=gp&child_channel=sub"));
        assertTrue(r[1], r[1].startsWith("/report/game?table=game_level&product_id=33&channel=amz&child_channel=kid"));
        // CMLog writes to the "drpt_data" tag only while openDataLog is on.
        UnityDataUtil.openDataLog(true);
        UnityDataUtil.CMLog("log on");
        UnityDataUtil.openDataLog(false);
        UnityDataUtil.CMLog("log off");
        List<String> logs = ShadowLog.getLogsForTag("drpt_data").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(logs.contains("log on"));
        assertFalse(logs.contains("log off"));
    }

    @Test
    public void serviceProcessRoutesByTableAndDropsUnlistedTables() throws Exception {
        // The process is renamed before init so the reports below go out as they would from the
        // service process.
        shadowOf(app).setProcessName(app.getPackageName() + ":service");
        init();
        UnityDataUtil.reportNeituiSdkApp(app, "telvevio_unknown", "a=1", true);
        UnityDataUtil.reportNeituiSdkApp(app, "telvevio_neitui_app", "action=1", true);
        UnityDataUtil.reportNeituiSdkApp(app, "game_level", "level=3", false);
        // It waits the full timeout for a third row and then expects two, which proves the unknown
        // table's row was dropped.
        String[] r = rows(3);
        assertEquals(2, r.length);
        // The pattern fixes the field order: table, product_id, channel, child_channel,
        // product_name, sdk_ver, android_id, appsflyer_id, then the caller's params, then network.
        // appsflyer_id is empty because setUp set "".
        assertTrue(r[0], r[0].matches("/report/inner\\?table=telvevio_neitui_app&product_id=22&channel=gp"
                + "&child_channel=sub&product_name=demo&sdk_ver=9&android_id=[^&]*&appsflyer_id=&action=1&network=\\d"));
        assertTrue(r[1], r[1].matches("/report/game\\?table=game_level&product_id=11&.*&level=3&network=\\d"));
    }

    /** A :service process as Android starts it: none of the game process's report statics. */
    private void freshServiceProcess() {
        TelvevioSDK.mContext = null;
        shadowOf(app).setProcessName(app.getPackageName() + ":service");
        // Blanks the manager with null and zero arguments, so anything a later service reports
        // must come from intents or saved files.
        DataReportManager.initReport(app, null, null, false, 0, 0, 0, 0, null, null);
        DataReportManager.setAppsflyerDeviceId("");
        DataReportManager.setProductName("");
        DataReportManager.setSdkVer("");
    }

    @Test
    public void reportServiceGetsLaterAppsflyerIdAndRestartsWithTheGameSetUp() throws Exception {
        TelvevioSDK.mContext = null;
        TelvevioSDK.init(app);
        UnityDataUtil.setAppsflyerDeviceId("af-second");
        UnityDataUtil.reportNeituiSdkApp(app, "game_level", "level=3", false);
        List<Intent> sent = new ArrayList<>();
        // Drains every started service and keeps only DataReportSerivce intents, in start order;
        // `row` is the last one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(DataReportSerivce.class.getName())) sent.add(i);
        }
        Intent row = sent.get(sent.size() - 1);
        freshServiceProcess();
        // The first case delivers all intents, in order, to one running service. The second gives
        // only the last intent to a newly created service, as after a restart. Both rows must
        // still carry af-second and the setup from TelvevioSDK.init.
        ServiceController<DataReportSerivce> running = Robolectric.buildService(DataReportSerivce.class).create();
        for (Intent i : sent) running.withIntent(i).startCommand(0, 1);
        freshServiceProcess();
        Robolectric.buildService(DataReportSerivce.class, row).create().startCommand(0, 1);
        String expected = "/report/game\\?table=game_level&product_id=1001&channel=gp&child_channel=gp&product_name=telvevio_demo"
                + "&sdk_ver=" + SdkVersion.VERSION_CODE + "&android_id=[^&]*&appsflyer_id=af-second&level=3&network=\\d";
        String[] r = rows(2);
        assertTrue(r[0], r[0].matches(expected));
        assertTrue(r[1], r[1].matches(expected));
        // What unityInitData saved takes over the sdkdscfg.dat set-up in a restarted service.
        shadowOf(app).setProcessName(app.getPackageName());
        UnityDataUtil.unityInitData(app, "amz", "kid", "", "", 3, 4, 33, 44, game, inner);
        freshServiceProcess();
        Robolectric.buildService(DataReportSerivce.class, row).create().startCommand(0, 1);
        r = rows(3);
        // The same pattern is reused with only 1001/gp/gp swapped for 33/amz/kid, so every other
        // field must still match.
        assertTrue(r[2], r[2].matches(expected.replace("1001&channel=gp&child_channel=gp", "33&channel=amz&child_channel=kid")));
    }

    @Test
    public void testReportUrlTakesEveryRow() throws Exception {
        init();
        // Once a test URL is set, a row goes there instead of its table's endpoint, yet it keeps
        // product_id 22.
        DataReportManager.setTestReportUrl(game.replace("game", "test"));
        DataReportManager.reportData("telvevio_video", "a=1");
        assertTrue(rows(1)[0].startsWith("/report/test?table=telvevio_video&product_id=22"));
    }

    @Test
    public void playSpanIsReportedOnce() throws Exception {
        init();
        UnityDataUtil.onResume();
        // Advancing the shadow clock by 5 s between resume and pause gives play_time=5.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        UnityDataUtil.onPause();
        UnityDataUtil.onStop();
        UnityDataUtil.onGameExit();
        DataReportManager.reportData("game_end", "m=1");
        // Pause, stop and game exit all follow the span, yet only two rows may arrive: one
        // telvevio_game_active row and the game_end row.
        String[] r = rows(3);
        assertEquals(2, r.length);
        assertTrue(r[0], r[0].matches("/report/inner\\?table=telvevio_game_active&product_id=22&.*&play_time=5"));
    }

    @Test
    public void networkListenersHearOnlyChangesFromAppReceivers() {
        List<Integer> heard = new ArrayList<>();
        NetWorkChangeReceiver.NetworkListener l = heard::add;
        NetWorkChangeReceiver.registerNetworkListener(l);
        // Records the current type, so the first default receiver call sees no change and notifies
        // nobody.
        NetWorkChangeReceiver.initNetType(app);
        new NetWorkChangeReceiver().onReceive(app, new Intent());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        // This receiver sees the network vanish but, as the final assert shows, does not notify
        // listeners.
        new NetWorkChangeReceiver(NetWorkChangeReceiver.REGIST_TYPE_PC_CONN).onReceive(app, new Intent());
        new NetWorkChangeReceiver().onReceive(app, new Intent());
        new NetWorkChangeReceiver().onReceive(app, new Intent());
        // The listener is static state, so it is unregistered before the assert so it cannot hear
        // other tests.
        NetWorkChangeReceiver.unregisterNetworkListener(l);
        // The single 0 comes from the first default receiver after the network info became null;
        // the repeat call finds no change.
        assertEquals(Arrays.asList(0), heard);
    }
}
