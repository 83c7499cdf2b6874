/*
 * Runs the WeChat OAuth sign-in. authLogin sends a SendAuth request through a lazily created
 * IWXAPI, and responseCode takes the answer and trades its code for tokens. Token fetches (the
 * code exchange and refreshToken) and accessUserInfo run HTTP GETs on BackgroundThread against the
 * static sBaseUrl, then pass their results to the main thread through mMainHandler. A successful
 * token reply is saved in TokenKeeper under the app key, and refreshToken later reads it back.
 * Results reach the app as 1, 2 or 3 through whichever callback LoginShareHelper holds when the
 * answer runs.
 */
package com.telvevio.libwechat.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telvevio.Login.LoginShareHelper;
import com.telvevio.Login.TokenKeeper;
import com.telvevio.Login.auth.IUserInfoResp;
import com.telvevio.base.util.BackgroundThread;
import com.telvevio.base.util.CMLog;
import com.telvevio.share.IShareRespCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * WeChat sign-in: sends the SendAuth request, trades the returned code for tokens over HTTP
 * (background thread), keeps them in TokenKeeper and answers on the main thread.
 */
public class WechatAuth {
    private static final String TAG = "LoginSDK";
    /**
     * Static, so setBaseUrl changes it for every instance. get joins it directly to paths that
     * start with a slash, e.g. base + "/sns/userinfo?...".
     */
    private static String sBaseUrl = "https://api.weixin.qq.com";

    private final Context mContext;
    private final String mAppKey;
    private final String mAppSecret;
    /**
     * Bound to the main looper, so every callback runs on the UI thread no matter which thread
     * posts it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created and registered once, on the first getWXAPI call.
     */
    private IWXAPI mApi;

    /** The OAuth API base URL (a stub server in test runs). */
    public static void setBaseUrl(String url) {
        sBaseUrl = url;
    }

    public WechatAuth(Context context, String appKey, String appSecret) {
        // Keeps the application context, so this object never holds on to a caller's activity.
        mContext = context.getApplicationContext();
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    public IWXAPI getWXAPI() {
        if (mApi == null) {
            mApi = WXAPIFactory.createWXAPI(mContext, mAppKey, true);
            // registerApp runs only together with creation, so later calls reuse the registered
            // instance.
            mApi.registerApp(mAppKey);
        }
        return mApi;
    }

    public void authLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the snsapi_userinfo scope. The result arrives later through responseCode, not
        // from this call.
        req.scope = "snsapi_userinfo";
        req.state = "telvevio_login";
        getWXAPI().sendReq(req);
    }

    /** The SendAuth answer: a code is traded for tokens; a cancel answers 2, other errors 3. */
    public void responseCode(SendAuth.Resp resp) {
        CMLog.d(TAG, "WechatAuth.responseCode errCode:" + resp.errCode);
        // Any non-OK code stops here without an HTTP request: ERR_USER_CANCEL maps to 2 and every
        // other error maps to 3.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            answer(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? 2 : 3);
            return;
        }
        // All values are URL-encoded, and a null code goes out as an empty parameter. notify is
        // true, so the caller always gets 1 or 3 when the fetch finishes.
        fetchToken("/sns/oauth2/access_token?appid=" + enc(mAppKey) + "&secret=" + enc(mAppSecret)
                + "&code=" + enc(resp.code) + "&grant_type=authorization_code", true);
    }

    /** Renews the kept token with its refresh token; answers 1 or 3 when notify. */
    public void refreshToken(boolean notify) {
        // Reads the tokens saved by an earlier successful fetchToken for this app key.
        TokenKeeper.TokenInfo info = TokenKeeper.getInstance().getTokenInfo(mContext, mAppKey);
        // With nothing saved there is no refresh token to send, so this fails at once and answers
        // only when notify is set.
        if (info == null) {
            if (notify) {
                answer(3);
            }
            return;
        }
        // A successful refresh overwrites the stored TokenInfo, the same way the first exchange
        // does.
        fetchToken("/sns/oauth2/refresh_token?appid=" + enc(mAppKey) + "&grant_type=refresh_token&refresh_token="
                + enc(info.refreshToken), notify);
    }

    public void accessUserInfo(final String accessToken, final String openId, final IUserInfoResp callback) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Starts as failure with an empty body, so a network or JSON error still reaches
                // the callback. The callback then gets success false and whatever body was read
                // (empty if get threw).
                boolean ok = false;
                String body = "";
                try {
                    body = get("/sns/userinfo?access_token=" + enc(accessToken) + "&openid=" + enc(openId));
                    // Success means the body parsed as JSON and has no errcode field. A reply such
                    // as {"errcode":...} gives false.
                    ok = !new JSONObject(body).has("errcode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean success = ok;
                final String info = body;
                // Runs on the main thread. A null callback would throw there.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResp(success, info);
                    }
                });
            }
        });
    }

    private void fetchToken(final String path, final boolean notify) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Starts at 3, so an exception, an errcode reply or a missing field all report
                // failure.
                int result = 3;
                try {
                    JSONObject json = new JSONObject(get(path));
                    if (!json.has("errcode")) {
                        TokenKeeper.TokenInfo info = new TokenKeeper.TokenInfo();
                        // getString throws if any of the three fields is missing. Control then
                        // goes to the catch, nothing is saved and result stays 3.
                        info.accessToken = json.getString("access_token");
                        info.openId = json.getString("openid");
                        info.refreshToken = json.getString("refresh_token");
                        // Saved before answering, so a callback that reads TokenKeeper already
                        // sees the new tokens.
                        TokenKeeper.getInstance().saveTokenInfo(mContext, mAppKey, info);
                        result = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A silent refresh (notify false) still saves the tokens but tells no one.
                if (notify) {
                    answer(result);
                }
            }
        });
    }

    private void answer(final int result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is looked up when the posted task runs, so one set after the
                // request still gets the answer. If none is set, the result is dropped.
                IShareRespCallback callback = LoginShareHelper.getInstance().getWechatRespCallback();
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        });
    }

    private static String get(String path) throws Exception {
        // Plain GET. The 10-second timeouts bound both connecting and each read, so a stalled
        // server fails the request instead of blocking the background thread.
        HttpURLConnection conn = (HttpURLConnection) new URL(sBaseUrl + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // getInputStream throws for HTTP error statuses, so such replies count as failures in the
        // callers.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Keeps copying 4096-byte chunks until read reports end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decodes as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs after the stream is closed, on success and on exception.
            conn.disconnect();
        }
    }

    private static String enc(String s) {
        try {
            // A null value is sent as an empty parameter, e.g. "&code=" with nothing after it.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            // UTF-8 is always available, so this branch is not expected to run; it returns an
            // empty string.
            e.printStackTrace();
            return "";
        }
    }
}
