/*
 * Robolectric tests cover TelvevioShareUtils' shares to other apps. Each share first starts
 * LoginShareEntryActivity. That activity, once built from the recorded intent, starts the real
 * share for a result with SYSTEM_SHARE_REQUEST, and shared() returns that inner intent. Installed
 * apps are faked through the shadow PackageManager, and results are fed back with receiveResult.
 * The tests then check the codes given to the results list or, for a share without a callback, the
 * shareCallBack message the Unity stub logs. The last test pins how getShareUrl picks a URL by
 * share type, scene, content type and a URL stored in preferences.
 */
package com.telvevio.share;

import static com.telvevio.share.ShareCommons.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.telvevio.Login.*;
import com.telvevio.LoginShareEntryActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TelvevioShareUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> results = new ArrayList<>();
    private Activity act;
    private LoginShareEntryActivity entry;

    @Before
    public void setUp() {
        LoginSDK.init(app, "GameObj", new IAppKeysCallback() {
            public String getWechatAppId() { return "wxid"; }
            public String getWechatSecret() { return "secret"; }
        });
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent shared() {
        Intent start = shadowOf(act).getNextStartedActivity();
        // The share started only the entry activity from act. The intent for the target app exists
        // only once that entry has been built and set up.
        entry = Robolectric.buildActivity(LoginShareEntryActivity.class, start).setup().get();
        IntentForResult sent = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(TelvevioShareUtils.SYSTEM_SHARE_REQUEST, sent.requestCode);
        return sent.intent;
    }

    @Test
    public void sharesToInstalledAppAndReportsResult() {
        install("com.twitter.android");
        // The file is never created. The expected stream URI comes from the path alone, mapped
        // under the cache directory through the file provider's authority.
        String img = new File(app.getCacheDir(), "a.png").getPath();
        TelvevioShareUtils.shareToTwitter(act, SCENE_MAIN_PAGE, "Play", "http://t.example/g", img, results::add);
        Intent sent = shared();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        // The text and the URL are joined with one space.
        assertEquals("Play http://t.example/g", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.telvevio.base.util.telvevio.fileprovider/cache/a.png"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // RESULT_OK is reported as RESULT_SUCCESS, and the entry then finishes.
        shadowOf(entry).receiveResult(sent, Activity.RESULT_OK, null);
        assertEquals(List.of(RESULT_SUCCESS), results);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void fallsBackToChooserAndTellsUnity() {
        // With no Twitter app installed, the share falls back to a chooser whose inner intent
        // names no package. The null URL is replaced by getShareUrl for the system share type and
        // this scene.
        TelvevioShareUtils.shareToTwitter(act, SCENE_MAIN_PAGE, "Hi", null, null, results::add);
        Intent sent = shared();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(inner.getPackage());
        assertEquals("Hi " + getShareUrl(TYPE_SYSTEM_SHARE, SCENE_MAIN_PAGE), inner.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(entry).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(RESULT_CANCEL), results);
        // shareToSystem gets no callback. The cancel instead reaches Unity as
        // GameObj.shareCallBack(2), GameObj being the name given to LoginSDK.init.
        TelvevioShareUtils.shareToSystem(act, SCENE_MAIN_PAGE, "Hi", null);
        sent = shared();
        shadowOf(entry).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertEquals("GameObj.shareCallBack(2)", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }

    @Test
    public void failedStartKeepsTheGameOpenAndAnIdleEntryFinishes() {
        // With checkActivities on, starting an intent that no activity resolves throws. The
        // Facebook share must then report RESULT_FAIL and leave act running.
        shadowOf(app).checkActivities(true);
        TelvevioShareUtils.shareImageToFacebookTimeLine(act, SCENE_MAIN_PAGE, null, results::add);
        assertEquals(List.of(RESULT_FAIL), results);
        assertFalse(act.isFinishing());
        shadowOf(app).checkActivities(false);
        TelvevioShareUtils.shareToTwitter(act, SCENE_MAIN_PAGE, "Hi", null, null, results::add);
        TelvevioShareUtils.shareToSystem(act, SCENE_MAIN_PAGE, "Hi", null);
        // shared() consumes only the first of the two recorded starts. The entry built next, from
        // the second start, must already be finishing right after setup.
        shared();
        assertTrue(Robolectric.buildActivity(LoginShareEntryActivity.class, shadowOf(act).getNextStartedActivity())
                .setup().get().isFinishing());
    }

    @Test
    public void sharesToQQAndQZone() {
        // With neither QQ app installed, a supported QQ text share falls back to a chooser.
        assertTrue(LoginSDK.isPlatformSupport(LoginSDK.PLATFORM_QQ));
        TelvevioShareUtils.shareTextToQQ(act, SCENE_MAIN_PAGE, "app", "hello", TYPE_QQ);
        assertEquals(Intent.ACTION_CHOOSER, shared().getAction());
        install("com.qzone");
        install("com.tencent.mobileqq");
        TelvevioShareUtils.shareTextToQQ(act, SCENE_MAIN_PAGE, "app", "hello", TYPE_QQZONE);
        Intent sent = shared();
        assertEquals("com.qzone", sent.getPackage());
        // Only the start is pinned, so the share text may carry more after "hello".
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("hello"));
        TelvevioShareUtils.shareWebPageUrlToQQ(act, SCENE_MAIN_PAGE, "app", "T", "S", null, "http://q.example", TYPE_QQ);
        sent = shared();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // The summary and the URL are joined with a space, and the title "T" is left out of the
        // text.
        assertEquals("S http://q.example", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareUrlFollowsSceneTypeAndContent() {
        // sShareContentType is a static field, so whatever it is left at stays set for any later
        // test in the same process.
        sShareContentType = SHARE_CONTENT_TYPE_PICTURE;
        assertEquals(LINK_URL, getShareUrl(TYPE_FB_MESSENGER, SCENE_MAIN_PAGE));
        assertEquals(RESULT_SHARE_PICTURE_H5_URL, getShareUrl(TYPE_WECHAT, SCENE_RESULT_PAGE));
        assertNull(getShareUrl(TYPE_SINA, SCENE_MAIN_PAGE));
        sShareContentType = SHARE_CONTENT_TYPE_H5;
        // H5 content appends the current share UUID as a uuid query parameter to
        // RESULT_SHARE_H5_URL.
        assertEquals(RESULT_SHARE_H5_URL + "?uuid=" + getCurrentShareUUID(), getShareUrl(TYPE_SINA, SCENE_MAIN_PAGE));
        // A key_share_h5_url stored in the telvevio_login_sdk preferences wins for QQ on the
        // result page. An FB game request on the setting page still gets the picture H5 URL, and
        // the unknown scene 99 gives null.
        app.getSharedPreferences("telvevio_login_sdk", 0).edit().putString("key_share_h5_url", "http://h5.example").commit();
        assertEquals("http://h5.example", getShareUrl(TYPE_QQ, SCENE_RESULT_PAGE));
        assertEquals(RESULT_SHARE_PICTURE_H5_URL, getShareUrl(TYPE_FB_GAME_REQUEST, SCENE_SETTING_PAGE));
        assertNull(getShareUrl(TYPE_FB_TIMELINE, 99));
    }
}
