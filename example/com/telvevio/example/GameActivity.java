/*
 * Acts as the game host for the SDK demo. onCreate initializes TelvevioSDK, then LoginSDK with
 * fixed WeChat keys, then UnityDataUtil with two report URLs. onResume and onPause bracket play
 * time through UnityDataUtil, and playScreens drives the promotion and share calls. Every step is
 * logged through print.
 */
package com.telvevio.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvevio.Login.IAppKeysCallback;
import com.telvevio.Login.LoginSDK;
import com.telvevio.data.report.UnityDataUtil;
import com.telvevio.internalpush.TelvevioPromotion;
import com.telvevio.internalpush.TelvevioSDK;
import com.telvevio.share.ShareCommons;
import com.telvevio.share.ShareHelper;
import com.telvevio.share.TelvevioShareUtils;

/**
 * Plays the Unity game's part: its main activity starts the SDK, then its screens call it. Each
 * call is printed with what it gave.
 */
public class GameActivity extends Activity {
    /**
     * Both report URLs point at local port 18795, the port GameExample starts StubServer on, so
     * the reported rows show up in that server's reports().
     */
    static final String REPORT_URL = "http://127.0.0.1:18795/report/game";
    static final String INNER_REPORT_URL = "http://127.0.0.1:18795/report/inner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TelvevioSDK.init runs before everything else; the print on the next line reads
        // CLOUD_HOST_URL only after it.
        TelvevioSDK.init(this);
        print("TelvevioSDK.init", "config " + TelvevioSDK.CLOUD_HOST_URL);
        // LoginSDK keeps this callback and hands it out through getAppKeysCallback, so these fixed
        // keys are what the login and share code receives.
        LoginSDK.init(this, "GameRoot", new IAppKeysCallback() {
            @Override
            public String getWechatAppId() {
                return "wx_demo_app";
            }

            @Override
            public String getWechatSecret() {
                return "wx_demo_secret";
            }
        });
        // This is true once LoginSDK.init has registered ShareHelper's instance as the QQ
        // listener, so the print shows whether that registration took.
        print("LoginSDK.init", "QQ share supported: " + LoginSDK.isPlatformSupport(LoginSDK.PLATFORM_QQ));
        UnityDataUtil.unityInitData(this, "gp", "gp", "", "data/innerkfmt.dat", 1001, 430, 1001, 430,
                REPORT_URL, INNER_REPORT_URL);
        print("UnityDataUtil.unityInitData", "reports to " + REPORT_URL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityDataUtil.onResume();
        print("UnityDataUtil.onResume", "play time started");
    }

    @Override
    protected void onPause() {
        // GameExample's game.pause() lands here, and GameExample then waits for a
        // telvevio_game_active row at the stub server.
        UnityDataUtil.onPause();
        print("UnityDataUtil.onPause", "play time reported");
        super.onPause();
    }

    /** The image share to Facebook starts from this activity: its result goes back to the SDK. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /** The calls the game makes on its screens, once the cloud config is in. */
    void playScreens() {
        // GameExample runs playScreens only after it has seen a non-empty setting section and a
        // rewarded video that can be shown. The payload "level=3&score=1200" goes as one string.
        TelvevioPromotion.reportData("game_level_end", "level=3&score=1200");
        print("TelvevioPromotion.reportData(game_level_end)", "sent");
        print("TelvevioPromotion.canShowSettingCard", TelvevioPromotion.canShowSettingCard(this));
        print("TelvevioPromotion.getSettingCardData", TelvevioPromotion.getSettingCardData(this));
        print("TelvevioPromotion.canShowSettingCardRedDot", TelvevioPromotion.canShowSettingCardRedDot(this));
        print("TelvevioPromotion.canShowFamilyGamesRedDot", TelvevioPromotion.canShowFamilyGamesRedDot(this));
        print("TelvevioPromotion.canShowOpenScreen", TelvevioPromotion.canShowOpenScreen(this, 1, false));
        // Activities started by these calls are not opened here; GameExample.showStartedActivities
        // takes them from the shadow application afterwards.
        TelvevioPromotion.showOpenScreen(this);
        print("TelvevioPromotion.showOpenScreen", "asked");
        print("TelvevioPromotion.canShowRewardedVideo", TelvevioPromotion.canShowRewardedVideo(1, false));
        TelvevioShareUtils.shareToSystem(this, ShareCommons.SCENE_MAIN_PAGE, "Come and play", null);
        print("TelvevioShareUtils.shareToSystem", "asked");
    }

    /**
     * The result is string-concatenated, so print("x", true) writes "[game] x -> true" and a null
     * result writes "null".
     */
    static void print(String call, Object result) {
        System.out.println("[game] " + call + " -> " + result);
    }
}
