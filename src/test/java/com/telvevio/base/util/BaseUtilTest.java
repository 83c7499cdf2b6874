/*
 * Robolectric tests of base utilities: an INI parser, network-type detection, launching an
 * installed app and opening a store listing. Each test sets up shadowed system services
 * (ConnectivityManager, PackageManager) and checks either the returned value or the Intent that
 * the RuntimeEnvironment application started.
 */
package com.telvevio.base.util;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void iniSectionsCommentsMissingAndBadNumbers() throws Exception {
        IniResolver ini = new IniResolver();
        // Covers ';' and '#' comment lines, a value that contains '=', the same key in two
        // sections and a non-numeric value.
        ini.load(new StringReader("; top\n[common]\nURL = http://x/a=b\n# note\nID=12\nBAD=1x\n[other]\nID=3\n"));
        assertEquals("http://x/a=b", ini.getStringValue("common", "URL"));
        assertEquals(12, ini.getIntValue("common", "ID"));
        assertEquals(3, ini.getIntValue("other", "ID"));
        // The non-numeric "1x" reads as 0 instead of throwing.
        assertEquals(0, ini.getIntValue("common", "BAD"));
        // A missing key gives null, not an empty string.
        assertNull(ini.getStringValue("common", "NOPE"));
    }

    @Test
    public void networkWifiMobileNone() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // Parallel arrays: the shadowed network type at index i must map to the NetUtil constant
        // at the same index.
        int[] types = {TYPE_WIFI, TYPE_MOBILE};
        int[] states = {NetUtil.NETWORK_WIFI, NetUtil.NETWORK_MOBILE};
        for (int i = 0; i < 2; i++) {
            // Replaces the active network on each pass, so getNetworkState sees only that type as
            // connected.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(states[i], NetUtil.getNetworkState(app));
        }
        // With no active network the state must be NETWORK_NONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetUtil.NETWORK_NONE, NetUtil.getNetworkState(app));
    }

    @Test
    public void openAppOnlyWhenLaunchable() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        String pkg = info.packageName = "com.telvevio.game";
        // Installed but without a launcher activity, so openApp must return false.
        pm.installPackage(info);
        assertFalse(PackageUtils.openApp(app, pkg));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter makes the package launchable; after it, openApp must start
        // exactly that component.
        pm.addIntentFilterForActivity(main, filter);
        assertTrue(PackageUtils.openApp(app, pkg));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void rateUsStoreAppElseWebPage() {
        // With no store app able to resolve, the expected result is the web listing URL built from
        // the test application's package name.
        Commons.doRateUsAtGP(app);
        assertEquals("https://play.google.com/store/apps/details?id=com.telvevio.base.util",
                shadowOf(app).getNextStartedActivity().getDataString());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=com.telvevio.base.util"));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = ri.activityInfo.name = "com.amazon.venezia";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, ri);
        Commons.doRateUsAtAmazon(app);
        assertEquals(store.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }
}
