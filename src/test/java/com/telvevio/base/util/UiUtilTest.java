package com.telvevio.base.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.graphics.drawable.AnimatedImageDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.telvevio.base.util.webview.ui.WebViewActivity;
import com.telvevio.base.util.webview.util.FeedbackUtil;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UiUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notifyFiresSkipsInFrontAndCancels() {
        NotifyUtils.setNotify(app, true, 7, "T", "D", 1000L, 60000L, "info");
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        assertEquals(60000L, alarm.getIntervalMs());
        RunningAppProcessInfo own = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        own.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(own));
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        // Robolectric does not route explicit broadcasts to manifest receivers
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new NotifyUtils.NotifyReceiver().onReceive(app, fired);
        assertEquals(0, nm.size());
        own.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        new NotifyUtils.NotifyReceiver().onReceive(app, fired);
        assertEquals("T", nm.getNotification(7).extras.getString(Notification.EXTRA_TITLE));
        NotifyUtils.cancelNotify(app, 7);
        assertEquals(0, nm.size());
        assertNull(am.peekNextScheduledAlarm());
    }

    private String loaded(String url, int type) {
        WebViewActivity.StartWebViewActivity(app, url, type);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity act = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void webViewLoadsPageAndFeedback() {
        assertEquals("http://127.0.0.1/files/game.html", loaded("http://127.0.0.1/files/game.html", 0));
        WebViewActivity.init(app, 7, 2);
        FeedbackUtil.setFeedbackUrl("http://127.0.0.1/files/feedback.html");
        assertEquals("http://127.0.0.1/files/feedback.html?app_id=7&product_id=2", loaded(null, 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gifIconShownAtItsPlaceThenHidden() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/server/data"));
        try {
            Activity act = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout content = act.findViewById(android.R.id.content);
            GifIconUtil.show(act, 10, 20, 64, 48, "http://127.0.0.1:" + server.port() + "/files/placeholder.gif", "http://x/");
            for (int i = 0; i < 100 && content.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View icon = content.getChildAt(0);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.getLayoutParams();
            assertArrayEquals(new int[]{10, 20, 64, 48, Gravity.BOTTOM | Gravity.LEFT},
                    new int[]{lp.leftMargin, lp.bottomMargin, lp.width, lp.height, lp.gravity});
            assertTrue(((AnimatedImageDrawable) ((ImageView) icon).getDrawable()).isRunning());
            icon.performClick();
            assertEquals("http://x/", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
            GifIconUtil.hide(act);
            assertEquals(0, content.getChildCount());
        } finally {
            server.stop();
        }
    }
}
