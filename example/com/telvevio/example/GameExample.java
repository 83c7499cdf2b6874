/*
 * Drives GameActivity end to end under Robolectric, against a StubServer on port 18795 that serves
 * files from stubs/server/data. It fakes Wi-Fi and an installed package, then sets up the
 * activity. The steps run in order: start the queued services, wait for the cloud setting section,
 * wait for a rewarded video, call playScreens, open the started activities, idle 30 simulated
 * seconds, pause, and wait for the game_active row. The server is stopped in finally even when a
 * step throws.
 */
package com.telvevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.telvevio.cloudconfig.deepcloudconfig.CloudConfig;
import com.telvevio.internalpush.TelvevioPromotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Runs GameActivity under Robolectric, which plays the device and Android's part (starting the
 * services and activities the SDK asks for), against the stub server on the port sdkdscfg.dat
 * names. Not part of the test suite: it asserts nothing and prints what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // The port must match REPORT_URL and INNER_REPORT_URL in GameActivity, or the reports
        // never reach this server.
        StubServer server = StubServer.start(18795, new File("stubs/server/data"));
        try {
            // The device: on Wi-Fi, with one of the promoted games installed.
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.telvevio.installed";
            shadowOf(app.getPackageManager()).installPackage(installed);

            // setup() runs create, start and resume, so the SDK initialization in onCreate and the
            // play-time start in onResume both happen here.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            // This drains the services queued so far, which by now includes any that were started
            // during setup.
            startServices();
            // waitFor gives up silently after 200 rounds, so a failed pull carries on with an
            // empty section instead of throwing.
            waitFor(() -> !CloudConfig.getInstance().getData(3, "setting").isEmpty());
            GameActivity.print("cloud config pulled, setting section",
                    CloudConfig.getInstance().getData(3, "setting").length() + " chars");
            waitFor(() -> TelvevioPromotion.canShowRewardedVideo(1, false));

            game.get().playScreens();
            showStartedActivities();
            // This advances the main looper's clock by 30 s, running main-thread tasks posted with
            // delays up to that long.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            game.pause();
            waitFor(() -> server.reports().contains("telvevio_game_active"));
            System.out.println("[stub server] rows received:");
            System.out.print(server.reports());
        } finally {
            server.stop();
        }
    }

    /** Android's part: start each service the SDK asked for. */
    @SuppressWarnings("unchecked")
    private void startServices() throws Exception {
        // The loop drains the queue until getNextStartedService returns null. Each intent must
        // name an explicit component, because the service is built from its class name.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            // The service is created and then sent one start command with flags 0 and startId 1.
            Robolectric.buildService(cls, i).create().startCommand(0, 1);
            GameActivity.print("system starts " + cls.getSimpleName(), i.getExtras());
        }
    }

    /** Android's part: open each activity the SDK asked for; print the share sheet it starts. */
    @SuppressWarnings("unchecked")
    private void showStartedActivities() throws Exception {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // A chooser intent carries its target in EXTRA_INTENT, so share sheets are printed
            // rather than launched.
            Intent share = i.getParcelableExtra(Intent.EXTRA_INTENT);
            if (share != null) {
                GameActivity.print("system shows the share sheet", share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
                continue;
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            Robolectric.buildActivity(cls, i).setup();
            GameActivity.print("system opens " + cls.getSimpleName(), i.getExtras());
        }
    }

    private static void waitFor(Callable<Boolean> check) throws Exception {
        // The check runs before each round, so a condition that is already true returns at once.
        // Otherwise there are at most 200 rounds of idle plus a 50 ms sleep, about 10 s, and the
        // method returns without error if the check never turns true.
        for (int i = 0; i < 200 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
