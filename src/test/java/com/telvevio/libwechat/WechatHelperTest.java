/*
 * Robolectric tests cover WechatHelper's shares, its login against a StubServer, and how WeChat
 * answers and activity results map to result codes. WXAPIFactory is shadowed, so every IWXAPI is a
 * proxy that records each sendReq request in SENT. Before each test, LoginSDK is set up with fixed
 * keys, the singleton's cached mWechatAuth is cleared by reflection, SENT is emptied and WeChat
 * answers are routed into answers. Login answers arrive off the test thread, so awaitAnswer polls
 * for them while idling the main looper.
 */
package com.telvevio.libwechat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.telvevio.Login.*;
import com.telvevio.Login.auth.IUserInfoResp;
import com.telvevio.libwechat.auth.WechatAuth;
import com.telvevio.share.TelvevioShareUtils;
import com.telvevio.share.WXShareContent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.io.File;
import java.util.*;
import java.util.function.IntFunction;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WechatHelperTest.ShadowWXApi.class)
public class WechatHelperTest {
    /** An IWXAPI recording what reaches sendReq (no WeChat app here). */
    @Implements(value = WXAPIFactory.class, isInAndroidSdk = false)
    public static class ShadowWXApi {
        /**
         * SENT is static and shared by every proxy, so setUp must clear it. Each test's index
         * checks count from the first request that test sent.
         */
        static final List<BaseReq> SENT = new ArrayList<>();

        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("sendReq")) SENT.add((BaseReq) args[0]);
                        // Boolean methods answer true, so the helper carries on as if WeChat were
                        // present. Every other method returns null.
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    });
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> answers = new ArrayList<>();
    private final WechatHelper helper = WechatHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        LoginSDK.init(app, "GameObj", new IAppKeysCallback() {
            public String getWechatAppId() { return "wxid"; }
            public String getWechatSecret() { return "secret"; }
        });
        Field auth = WechatHelper.class.getDeclaredField("mWechatAuth");
        auth.setAccessible(true);
        auth.set(helper, null); // the singleton outlives each test's Application
        ShadowWXApi.SENT.clear();
        // Answers are appended in arrival order, and awaitAnswer and the direct checks take them
        // from the front.
        LoginShareHelper.getInstance().setWechatRespCallback(answers::add);
    }

    private Object awaitAnswer() throws InterruptedException {
        // Tries 200 rounds of 25 ms, about five seconds, each with a looper idle. If nothing
        // arrived, remove(0) throws IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.remove(0);
    }

    @Test
    public void sharesReachSendReq() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        String png = "stubs/server/data/files/placeholder.png";
        TelvevioShareUtils.shareWebPageUrlToWechat(act, 1, "T", "D", "http://w.example", png, 1, null);
        WXShareContent content = new WXShareContent();
        content.setTargetUrl("http://x.example");
        content.setBtIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        helper.onShareWechat(act, content);
        TelvevioShareUtils.shareImageToWechat(act, 1, "/no/such.png", 0);
        TelvevioShareUtils.shareTextToWechat(act, 1, "hi", 2);
        TelvevioShareUtils.shareImageToWechat(act, 1, png, 1);
        helper.onShareWechatTimeline(act, content);
        // Six shares are made but only five requests are expected. The image share of the missing
        // /no/such.png is the one dropped, since index 2 holds the text share with scene 2.
        assertEquals(5, ShadowWXApi.SENT.size());
        IntFunction<SendMessageToWX.Req> req = i -> (SendMessageToWX.Req) ShadowWXApi.SENT.get(i);
        // The int argument after the thumbnail path becomes the request's scene. onShareWechat
        // sends with scene 0 and onShareWechatTimeline with scene 1.
        assertEquals(1, req.apply(0).scene);
        assertEquals("T", req.apply(0).message.title);
        assertEquals("http://w.example", ((WXWebpageObject) req.apply(0).message.mediaObject).webpageUrl);
        assertTrue(req.apply(0).message.thumbData.length > 0);
        assertEquals(0, req.apply(1).scene);
        assertEquals("http://x.example", ((WXWebpageObject) req.apply(1).message.mediaObject).webpageUrl);
        assertNotNull(req.apply(1).message.thumbData);
        assertEquals(2, req.apply(2).scene);
        assertEquals("hi", ((WXTextObject) req.apply(2).message.mediaObject).text);
        assertEquals(1, req.apply(3).scene);
        assertTrue(req.apply(3).message.mediaObject instanceof WXImageObject);
        assertTrue(req.apply(3).message.thumbData.length > 0);
        assertEquals(1, req.apply(4).scene);
    }

    @Test
    public void logsInWithStubServer() throws Exception {
        // Port 0 gives a free port, and port() reads it back for the base URL, so this server does
        // not clash with the fixed-port one in VideoTest.
        StubServer server = StubServer.start(0, new File("stubs/server/data"));
        try {
            WechatAuth.setBaseUrl("http://127.0.0.1:" + server.port());
            IUserInfoResp user = (ok, info) -> answers.add(ok + " " + info);
            helper.requestUserInfo(app, user);
            // Before any login, requestUserInfo answers at once on this thread, which is why no
            // awaitAnswer is needed here.
            assertEquals("false CMP CHECKED NOT LOGIN", answers.remove(0));
            helper.auth(app, "wxid", "secret");
            // Index 0 is the auth request, because setUp emptied SENT.
            assertEquals("snsapi_userinfo", ((SendAuth.Req) ShadowWXApi.SENT.get(0)).scope);
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = "code1";
            helper.onResp(resp);
            // The code is exchanged for a token, giving answer 1. Sending the same code again is
            // refused by the stub as a used code, and the helper then answers 3.
            assertEquals(1, awaitAnswer());
            TokenKeeper.TokenInfo first = TokenKeeper.getInstance().getTokenInfo(app, "wxid");
            helper.onResp(resp);
            assertEquals(3, awaitAnswer());
            helper.refreshToken(app, "wxid", "secret");
            assertEquals(1, awaitAnswer());
            // A refresh must store a new access token. The stub issues it for the same openid,
            // which the user info check below relies on.
            assertNotEquals(first.accessToken, TokenKeeper.getInstance().getTokenInfo(app, "wxid").accessToken);
            helper.requestUserInfo(app, user);
            String info = (String) awaitAnswer();
            assertTrue(info, info.startsWith("true {\"openid\":\"" + first.openId));
        } finally {
            server.stop();
        }
    }

    @Test
    public void shareAnswersMapToResults() throws Exception {
        for (int errCode : new int[]{0, -2, -1}) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = errCode;
            helper.onResp(resp);
        }
        // WeChat's errCode 0 (success), -2 (user cancel) and -1 (common error) map to answers 1, 2
        // and 3 in that order.
        assertEquals(Arrays.asList(1, 2, 3), answers);
        List<Integer> results = new ArrayList<>();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        TelvevioShareUtils.shareWebPageUrlToWechat(act, 1, "T", "D", "http://w.example", "/no/thumb.png", 0, results::add);
        for (int code = 1; code <= 4; code++) helper.onActivityResult(1002, code, null);
        helper.onActivityResult(1001, 1, null);
        // After the share and the five result calls above, exactly 1, 2 and 0 have reached this
        // share's callback, in that order.
        assertEquals(Arrays.asList(1, 2, 0), results);
    }
}
