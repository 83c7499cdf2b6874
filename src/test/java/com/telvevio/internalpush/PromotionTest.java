/*
 * Checks the promotion API against cloud config served by the stub server. Each test starts the
 * SDK with one fake installed package, forces a config pull, and waits until both the setting and
 * family-game sections are parsed. It then asks what can be shown, clicks items, and checks the
 * launched activity URLs and the telvevio_neitui_app report rows. tearDown sets the cloud function
 * type back to 3, because some tests set 99, after which the can-show checks return false.
 */
package com.telvevio.internalpush;

import static com.telvevio.internalpush.PushSdkTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvevio.base.util.ApkDownload.ApkDownloadManager;
import com.telvevio.base.util.Configure;
import com.telvevio.cloudconfig.deepcloudconfig.PullCloudConfig;
import com.telvevio.internalpush.data.InfoForShow;
import com.telvevio.internalpush.data.SettingParseCloudData;
import com.telvevio.internalpush.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18795, new File("stubs/server/data"));
        app = RuntimeEnvironment.getApplication();
        // Cleared so each test's SDK setup starts with no context left from an earlier test.
        TelvevioSDK.mContext = null;
        // Installed before init so the package is present when config is first parsed; the last
        // test shows the setting item choice depends on it.
        PushSdkTest.installApp(app, "com.telvevio.installed");
        TelvevioSDK.init(app);
    }

    @After
    public void tearDown() {
        TelvevioSDK.unInit();
        Configure.setCloudFunctionType(3);
        server.stop();
    }

    private void pull() throws Exception {
        PullCloudConfig.getInstance().getConfig(true);
        // getConfig(true) forces a fetch; the wait then polls for up to about 10 s until both
        // sections report they are initialised.
        assertTrue(waitFor(() -> InternalPushManager.isSettingInit && InternalPushManager.isFamilyGameInit));
    }

    private String nextUrl() {
        // Reads the data URI of the next queued activity start, which removes that start from the
        // queue.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    private boolean reported(String row) throws Exception {
        // Polls for a telvevio_neitui_app report whose text contains the given parameter run.
        return waitFor(() -> server.reports().contains("table=telvevio_neitui_app") && server.reports().contains(row));
    }

    @Test
    public void promotionCalls() throws Exception {
        pull();
        assertTrue(TelvevioPromotion.canShowOpenScreen(app, 1, false));
        // The same scene gives the opposite answer when the last argument is true.
        assertFalse(TelvevioPromotion.canShowOpenScreen(app, 1, true));
        assertTrue(TelvevioPromotion.canShowInsertScreen(app));
        assertTrue(TelvevioPromotion.canShowFamilyGamesCard(app));
        assertFalse(TelvevioPromotion.canShowResultCard(app, 7, true));
        assertTrue(TelvevioPromotion.canShowResultCard(app, 7, false));
        // Each card type carries its own pro id in the stub config: 22 result, 12 setting, 32
        // family games.
        assertEquals(22, TelvevioPromotion.getResultCardDataNt(app).getProId());
        assertEquals(12, TelvevioPromotion.getSettingCardDataNt(app).getProId());
        assertEquals(32, new InfoForShow(TelvevioPromotion.getFamilyGamesData(app)).getProId());
        TelvevioPromotion.clickResultCard(app, TelvevioPromotion.getResultCardData(app));
        assertEquals("https://play.google.com/store/apps/details?id=com.telvevio.demo.game2", nextUrl());
        // The click report echoes the card's package, pro id 22 and the scene 7 passed to
        // canShowResultCard.
        assertTrue(reported("module=4&action=2&pkg=com.telvevio.demo.game2&pro_id=22&extra=&scene=7"));
        TelvevioPromotion.clickSettingCard(app, TelvevioPromotion.getSettingCardData(app));
        assertTrue(nextUrl().endsWith("id=com.telvevio.demo.game1"));
        TelvevioPromotion.clickFamilyGameCard(app, TelvevioPromotion.getFamilyGamesData(app));
        assertTrue(nextUrl().endsWith("id=com.telvevio.demo.game3"));
        Configure.setCloudFunctionType(99);
        assertFalse(TelvevioPromotion.canShowResultCard(app, 7, false));
    }

    @Test
    public void redDotsFollowPriorityAndClicks() throws Exception {
        pull();
        assertTrue(TelvevioPromotion.canShowFamilyGamesRedDot(app));
        // Only one red dot shows at a time: the setting dot appears only after the family-games
        // card is clicked, and clicking it clears it.
        assertFalse(TelvevioPromotion.canShowSettingCardRedDot(app));
        TelvevioPromotion.clickFamilyGameCard(app, TelvevioPromotion.getFamilyGamesData(app));
        assertFalse(TelvevioPromotion.canShowFamilyGamesRedDot(app));
        assertTrue(TelvevioPromotion.canShowSettingCardRedDot(app));
        Setting.getInst().onClickRedDot(app, TelvevioPromotion.getSettingCardDataNt(app));
        assertFalse(TelvevioPromotion.canShowSettingCardRedDot(app));
    }

    @Test
    public void openAndInsertScreens() throws Exception {
        pull();
        TelvevioPromotion.showOpenScreen(app);
        PromotionActivity open = Robolectric.buildActivity(PromotionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The layout is the content view's first child; the open screen's image is its child 0.
        ViewGroup root = (ViewGroup) ((ViewGroup) open.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) root.getChildAt(0);
        // The image loads asynchronously, so the click waits until a drawable is set.
        assertTrue(waitFor(() -> image.getDrawable() != null));
        image.performClick();
        assertTrue(open.isFinishing());
        assertTrue(nextUrl().endsWith("id=com.telvevio.demo.game4"));
        TelvevioPromotion.showInsertScreen(app);
        PromotionActivity insert = Robolectric.buildActivity(PromotionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((ViewGroup) ((ViewGroup) insert.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(insert.isFinishing());
        assertTrue(reported("module=2&action=3&pkg=com.telvevio.demo.game5"));
    }

    @Test
    public void settingCardReportsCheckAndCannotShow() throws Exception {
        pull();
        assertTrue(TelvevioPromotion.canShowSettingCard(app));
        Configure.setCloudFunctionType(99);
        assertFalse(TelvevioPromotion.canShowSettingCard(app));
        // Both the passing check and the refused one leave module=3 rows, with action 19 and
        // action 20.
        assertTrue(reported("module=3&action=19"));
        assertTrue(reported("module=3&action=20"));
    }

    @Test
    public void innerPushAppInstalled() {
        assertTrue(TelvevioPromotion.isInnerPushAppInstalled(app, "{\"pkg_name\":\"com.telvevio.installed\"}"));
        assertFalse(TelvevioPromotion.isInnerPushAppInstalled(app, "{\"pkg_name\":\"com.telvevio.missing\"}"));
        // An empty string gives false rather than an exception.
        assertFalse(TelvevioPromotion.isInnerPushAppInstalled(app, ""));
    }

    @Test
    public void pushUpdateListenersHearChangedSections() throws Exception {
        int[] heard = new int[2];
        // Listeners are set before the first pull so they can hear it.
        TelvevioPromotion.setSettingsPushUpdateListener(() -> heard[0]++);
        TelvevioPromotion.setFamilyGamesPushUpdateListener(() -> heard[1]++);
        pull();
        PullCloudConfig.getInstance().getConfig(true);
        // Splitting on the table name gives 3 pieces only when two telvevio_cloud_pull rows exist,
        // one per pull. Each listener still heard only once across those two pulls.
        assertTrue(waitFor(() -> server.reports().split("telvevio_cloud_pull").length == 3));
        assertArrayEquals(new int[]{1, 1}, heard);
    }

    @Test
    public void itemChoiceRedDotRulesAndJumpTypes() throws Exception {
        pull();
        SettingParseCloudData setting = SettingParseCloudData.getInstance(app);
        // Marking item 12 as shown with status 1 still leaves the red dot on.
        setting.updateShowedStatus(12, 1);
        assertTrue(setting.canShowRedDot());

        CommonUtil.JumpByType(app, new InfoForShow("{\"pkg_name\":\"com.telvevio.installed\",\"jump_type\":1}"), null);
        assertEquals("com.telvevio.installed", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        PushSdkTest.installApp(app, "com.android.vending");
        CommonUtil.JumpByType(app, new InfoForShow("{\"pkg_name\":\"p.q\",\"jump_type\":1}"), null);
        assertEquals("market://details?id=p.q", nextUrl());
        // Jump type 2 opens the jump URL in a WebViewActivity.
        CommonUtil.JumpByType(app, new InfoForShow("{\"pkg_name\":\"p.q\",\"jump_type\":2,\"jump_url\":\"http://x/\"}"), null);
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("WebViewActivity"));
        // The ApkDownloadManager singleton is cleared by reflection so this test builds a fresh
        // one; jump type 3 must then queue one DownloadManager request.
        Field dl = ApkDownloadManager.class.getDeclaredField("sInstance");
        dl.setAccessible(true);
        dl.set(null, null);
        CommonUtil.JumpByType(app, new InfoForShow("{\"jump_type\":3,\"jump_url\":\"http://h/a.apk\"}"), null);
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());

        // While com.telvevio.installed is present the item choice is 12; once it is deleted the
        // choice falls to 11.
        assertEquals(12, setting.getInfoForShowNt(false).getProId());
        shadowOf(app.getPackageManager()).deletePackage("com.telvevio.installed");
        assertEquals(11, setting.getInfoForShowNt(false).getProId());
    }
}
