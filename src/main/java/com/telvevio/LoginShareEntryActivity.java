package com.telvevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvevio.Login.LoginShareHelper;
import com.telvevio.share.IShareWechat;
import com.telvevio.share.ShareHelper;

import java.lang.ref.WeakReference;

/**
 * Transparent activity the shares run from: it calls the pending StartUpCallback once created and
 * hands the share activity's result to ShareHelper and the WeChat listener, then finishes.
 */
public class LoginShareEntryActivity extends Activity {
    public interface StartUpCallback {
        void onStartUp();
    }

    private static StartUpCallback sStartUpCallback;
    private static WeakReference<Activity> sActivityRef;

    public static void starLoginShareEntryActivity(Activity activity, StartUpCallback callback) {
        sStartUpCallback = callback;
        activity.startActivity(new Intent(activity, LoginShareEntryActivity.class));
    }

    public static Activity getActivityRef() {
        return sActivityRef == null ? null : sActivityRef.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivityRef = new WeakReference<Activity>(this);
        StartUpCallback callback = sStartUpCallback;
        sStartUpCallback = null;
        if (callback != null) {
            callback.onStartUp();
        } else if (savedInstanceState == null) {
            // A second share asked before this one opened took the callback: nothing to run here.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        IShareWechat wechat = LoginShareHelper.getInstance().getShareWechatListener();
        if (wechat != null) {
            wechat.onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }
}
