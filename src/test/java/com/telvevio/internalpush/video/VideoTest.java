/*
 * Robolectric tests run the in-app video promotions end to end against a StubServer that serves
 * stubs/server/data on port 18795. Before each test, TelvevioSDK's static context is cleared. A
 * test then sets the network type through the shadow ConnectivityManager, initialises the SDK and
 * pulls the cloud config. After that, waitFor polls the SDK's answers while idling the main looper
 * until downloads or reports arrive. The tests cover downloading only on Wi-Fi, the rewarded
 * video's tap, report and close callback, where and how the small video overlays are drawn, and
 * how a clicked item changes which videos can show.
 */
package com.telvevio.internalpush.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telvevio.base.util.Configure;
import com.telvevio.cloudconfig.deepcloudconfig.CloudConfig;
import com.telvevio.cloudconfig.deepcloudconfig.PullCloudConfig;
import com.telvevio.internalpush.TelvevioPromotion;
import com.telvevio.internalpush.TelvevioSDK;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The class starts this server once and stops it after every test has run. Report rows
     * therefore pile up across tests, and a test that checks reports reads only the rows after a
     * length it recorded first.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // This is a fixed port, not 0: no URL built from port() is handed to the SDK in this file.
        server = StubServer.start(18795, new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // tearDown checks this same field, so unInit runs only after a test that got as far as
        // init.
        TelvevioSDK.mContext = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (TelvevioSDK.mContext != null) TelvevioSDK.unInit();
    }

    private void wifi(boolean on) {
        // This replaces the active network with a connected one of type Wi-Fi or mobile. It
        // changes only what ConnectivityManager reports, so the first test also sends
        // CONNECTIVITY_ACTION to announce the switch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, on ? ConnectivityManager.TYPE_WIFI
                        : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Polls c for up to 15 seconds and fails with "timed out" once the deadline passes. Between
     * polls it runs pending main-looper tasks and sleeps 50 ms, so posted main-thread work and
     * background downloads can both advance.
     */
    private static void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!c.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** init, pull the sample config; on Wi-Fi wait for the downloads */
    private void start(boolean onWifi) throws Exception {
        wifi(onWifi);
        TelvevioSDK.init(app);
        PullCloudConfig.getInstance().getConfig(true);
        // A non-empty small_video_result under key 3 shows the pulled config has arrived. The
        // three readiness checks follow only on Wi-Fi, because on mobile the first test expects
        // nothing to be downloaded.
        waitFor(() -> !CloudConfig.getInstance().getData(3, "small_video_result").isEmpty());
        if (onWifi) waitFor(() -> InnerPushVideoManager.isPlayable(1, false) && SmallVideoSetting.isPlayable(1, false)
                && SmallVideoResult.isPlayable(1, false));
    }

    /**
     * Robolectric records started activities but does not launch them. So after checking that the
     * intent names VideoActivity.InnerPush, this builds that activity from the same intent and
     * runs its whole setup.
     */
    private VideoActivity play(int scene) {
        assertTrue(TelvevioPromotion.showRewardedVideo(scene));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.InnerPush.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoActivity.InnerPush.class, intent).setup().get();
    }

    private static VideoView videoOf(Activity act) {
        // This relies on a fixed layout: the content view's first child is a container, and that
        // container's first child is the VideoView. The rewarded video test also takes the
        // container's second child to be the close button.
        return (VideoView) ((ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void downloadsOnlyOnWifiAndResumeWhenWifiComesUp() throws Exception {
        shadowOf(app).setProcessName(app.getPackageName() + ":service");
        start(false);
        // After a second of idling on the mobile network nothing may be showable, which shows no
        // download finished. Switching to Wi-Fi and broadcasting the change must then make all
        // three kinds showable.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TelvevioPromotion.canShowRewardedVideo(1, false));
        assertFalse(TelvevioPromotion.canShowSettingSmallVideo(1, false));
        wifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> TelvevioPromotion.canShowRewardedVideo(1, false) && TelvevioPromotion.canShowSettingSmallVideo(1, false)
                && TelvevioPromotion.canShowResultSmallVideo(1, false));
    }

    @Test
    public void rewardedVideoPlaysTapJumpsAndCloseCallsBack() throws Exception {
        start(true);
        // Holds the scene and the done flag as 0 or 1. Starting at {-1, 0} means a callback that
        // never fires fails the later check against {5, 1}.
        final int[] closed = {-1, 0};
        TelvevioPromotion.setVideoClosedListener((scene, done) -> {
            closed[0] = scene;
            closed[1] = done ? 1 : 0;
        });
        VideoActivity act = play(5);
        VideoView video = videoOf(act);
        assertTrue(new File(shadowOf(video).getVideoPath()).isFile());

        // Remembering the log's length before the click means rows from earlier tests, or from the
        // downloads, cannot satisfy the check below.
        int from = server.reports().length();
        video.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        waitFor(() -> Arrays.stream(server.reports().substring(from).split("\n")).anyMatch(r -> r.contains("telvevio_video") && r.contains("action=2")
                && r.contains("scene=5") && r.contains("pro_id=61")));

        // The shadow VideoView does not play anything, so completion is fired by hand. After it,
        // the close is expected to report done as true.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        ((ViewGroup) video.getParent()).getChildAt(1).performClick(); // Close
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{5, 1}, closed);
        // The Unity stub logs UnitySendMessage as obj.method(arg) under the tag UnityPlayer, so
        // this proves the close also reached the game object.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(l -> l.msg.equals("GameRoot.onVideoClosed(5)")));
        // With the independent-process setting off, the same call must start the plain
        // VideoActivity instead of the InnerPush subclass.
        Configure.setPlayRewardVideoIndependentProcess(false);
        assertTrue(TelvevioPromotion.showRewardedVideo(5));
        assertEquals(VideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smallVideoShowsScaledAndHides() throws Exception {
        start(true);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Idling after setup lets the content view be laid out. Its non-zero size is what the
        // scaling below works from.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout content = act.findViewById(android.R.id.content);
        assertTrue(content.getWidth() > 0);
        TelvevioPromotion.setSmallVideoAttributes(14, "#FF0000", "#00FF00", "#0000FF");
        // The rect is half the content's size. Every expected layout value is twice its argument,
        // the ratio of content to rect: 30 gives width 60, 40 gives height 80, 10 gives left
        // margin 20 and 20 gives bottom margin 40.
        TelvevioPromotion.setVideoPopParentRect(content.getWidth() / 2, content.getHeight() / 2);

        assertTrue(TelvevioPromotion.showSettingSmallVideo(act, 10, 20, 30, 40, 1));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup box = (ViewGroup) content.getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
        // With gravity BOTTOM | LEFT, the second argument is measured up from the bottom edge, not
        // down from the top.
        assertArrayEquals(new int[]{60, 80, 20, 40, Gravity.BOTTOM | Gravity.LEFT},
                new int[]{lp.width, lp.height, lp.leftMargin, lp.bottomMargin, lp.gravity});
        TextView label = (TextView) box.getChildAt(1);
        assertEquals("small_video_setting 1", label.getText().toString());
        // The first colour passed to setSmallVideoAttributes, "#FF0000", becomes the label's
        // opaque red text colour.
        assertEquals(0xFFFF0000, label.getCurrentTextColor());
        box.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        TelvevioPromotion.hideSettingSmallVideo(act);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());

        // a show still pending when hide comes is dropped; the next show works
        TelvevioPromotion.showResultSmallVideo(act, 10, 20, 30, 40, 1);
        TelvevioPromotion.hideResultSmallVideo(act);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
        TelvevioPromotion.showResultSmallVideo(act, 10, 20, 30, 40, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void clickedItemsArePassedOverAndHitTopNeedsHitTopItem() throws Exception {
        PackageInfo game6 = new PackageInfo(); // the hit_top item's app
        game6.packageName = "com.telvevio.demo.game6";
        shadowOf(app.getPackageManager()).installPackage(game6);
        start(true);
        // With the hit_top item's app installed, the hit-top video cannot show even though an
        // ordinary rewarded video can.
        assertTrue(TelvevioPromotion.canShowRewardedVideo(1, true));
        assertFalse(TelvevioPromotion.canShowHitTopRewardedVideo(1, false));

        videoOf(play(2)).performClick(); // clicks item 61, the only playable one
        // Once item 61 has been clicked, it no longer counts when the second argument is true, but
        // it still counts when the argument is false.
        assertFalse(TelvevioPromotion.canShowRewardedVideo(1, true));
        assertTrue(TelvevioPromotion.canShowRewardedVideo(1, false));
        shadowOf(app.getPackageManager()).removePackage("com.telvevio.demo.game6");
        // Removing the hit_top item's app is enough to make the hit-top video showable for a check
        // that passes true.
        assertTrue(TelvevioPromotion.canShowHitTopRewardedVideo(1, true));
    }
}
