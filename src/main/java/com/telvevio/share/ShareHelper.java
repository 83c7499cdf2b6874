/*
 * Builds one ACTION_SEND intent per share in send and starts it for result, aimed at a fixed
 * package or, when none is given, at the system chooser. The per-app methods only pick a type code
 * and a package; the QQ methods first pack their fields into a new ShareContent. The singleton
 * keeps one pending callback in mCallback. Each send overwrites it, and it is cleared when
 * onActivityResult or a launch failure delivers a result, so overlapping shares report only to the
 * latest caller.
 */
package com.telvevio.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvevio.Login.LoginSDK;
import com.telvevio.LoginShareEntryActivity;
import com.telvevio.base.util.CMLog;
import com.telvevio.loginUtil.Commons;

import java.io.File;

/**
 * Shares through the target app's ACTION_SEND activity (the system chooser for system shares),
 * started for result from LoginShareEntryActivity, which hands the result back here.
 */
public class ShareHelper implements IShareQQ {
    private static final String TAG = "ShareHelper";
    /**
     * Pending callback for the share in flight. It is null when no callback was given or a result
     * was already delivered.
     */
    private IShareCallback mCallback;

    /**
     * Lazy holder: the class loader creates INSTANCE on the first getInstance call, thread-safely
     * and without locking.
     */
    private static final class Holder {
        static final ShareHelper INSTANCE = new ShareHelper();
    }

    public static ShareHelper getInstance() {
        return Holder.INSTANCE;
    }

    /** type TYPE_FB_MESSENGER goes to Messenger, else to Facebook. */
    public void shareToFacebook(Activity activity, ShareContent content, int type, IShareCallback callback) {
        // Every type other than TYPE_FB_MESSENGER targets the katana package. The type is passed
        // on as well, for the fallback link in send.
        String pkg = type == ShareCommons.TYPE_FB_MESSENGER ? "com.facebook.orca" : "com.facebook.katana";
        send(activity, content, type, pkg, callback);
    }

    public void shareToTwitter(Activity activity, ShareContent content, IShareCallback callback) {
        send(activity, content, ShareCommons.TYPE_TWITTER_SHARE, "com.twitter.android", callback);
    }

    public void shareToInstagram(Activity activity, ShareContent content, IShareCallback callback) {
        send(activity, content, ShareCommons.TYPE_INSTAGRAM_SHARE, "com.instagram.android", callback);
    }

    public void shareToSina(Activity activity, ShareContent content, IShareCallback callback) {
        send(activity, content, ShareCommons.TYPE_SINA, "com.sina.weibo", callback);
    }

    public void shareToSystem(Activity activity, ShareContent content, IShareCallback callback) {
        // A null package makes send wrap the intent in a chooser.
        send(activity, content, ShareCommons.TYPE_SYSTEM_SHARE, null, callback);
    }

    @Override
    public void shareTextToQQ(Activity activity, String appName, String text, int targetScene) {
        shareToQQ(activity, null, text, null, null, targetScene);
    }

    @Override
    public void shareImageToQQ(Activity activity, String appName, String localImagePath, int targetScene) {
        shareToQQ(activity, null, null, null, localImagePath, targetScene);
    }

    @Override
    public void shareWebPageUrlToQQ(Activity activity, String appName, String title, String summary,
                                    String imageUrl, String targetUrl, int targetScene) {
        shareToQQ(activity, title, summary, targetUrl, null, targetScene);
    }

    private void shareToQQ(Activity activity, String title, String desc, String targetUrl, String imgPath, int targetScene) {
        // Any targetScene other than TYPE_QQZONE falls back to TYPE_QQ.
        int type = targetScene == ShareCommons.TYPE_QQZONE ? ShareCommons.TYPE_QQZONE : ShareCommons.TYPE_QQ;
        ShareContent content = new ShareContent();
        content.setShareType(type);
        content.setTitle(title);
        content.setDesc(desc);
        content.setTargetUrl(targetUrl);
        content.setImgPath(imgPath);
        // A QZone share goes to the com.qzone package when it is installed, otherwise to
        // com.tencent.mobileqq when that is installed. With neither, pkg is null and the chooser
        // opens. E.g. TYPE_QQZONE with only com.tencent.mobileqq installed targets that package.
        String pkg = type == ShareCommons.TYPE_QQZONE && Commons.isPackageInstalled(LoginSDK.mContext, "com.qzone")
                ? "com.qzone" : Commons.isQQInstalled(LoginSDK.mContext) ? "com.tencent.mobileqq" : null;
        // Passes no callback, so send clears mCallback and QQ results are reported to no one.
        send(activity, content, type, pkg, null);
    }

    /** Result of the share activity, from LoginShareEntryActivity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CMLog.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // Copied to a local and cleared before the call, so a callback that starts another share
        // does not lose that share's callback.
        IShareCallback callback = mCallback;
        // Other request codes are ignored and leave any pending callback in place.
        if (requestCode == TelvevioShareUtils.SYSTEM_SHARE_REQUEST && callback != null) {
            mCallback = null;
            // Only RESULT_OK counts as success; every other result code is reported as cancel.
            callback.onShareResult(resultCode == Activity.RESULT_OK ? ShareCommons.RESULT_SUCCESS : ShareCommons.RESULT_CANCEL);
        }
    }

    /** Serves shared images as content: URIs; a class of its own so a game's FileProvider entry does not clash. */
    public static class FileProvider extends androidx.core.content.FileProvider {
    }

    /** content: URI of an image file under the authority the manifest gives FileProvider; null if it cannot be shared. */
    private static Uri imageUri(Context context, String path) {
        try {
            // The authority comes from this class's provider entry in the manifest, so each host
            // app can declare its own.
            String authority = context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, FileProvider.class), 0).authority;
            // getUriForFile throws for a file outside the configured paths. That case and a
            // missing provider entry both return null, and send then shares text only.
            return FileProvider.getUriForFile(context, authority, new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** ACTION_SEND with desc + link (link: the target URL, else getShareUrl) and the image, if any; pkg null = chooser. */
    private void send(Activity activity, ShareContent content, int type, String pkg, IShareCallback callback) {
        // Set before the launch so onActivityResult can find it. A null callback also clears any
        // earlier pending one.
        mCallback = callback;
        String link = content.getTargetUrl();
        // A null or empty target URL falls back to a link from ShareCommons chosen by type and
        // scene.
        if (TextUtils.isEmpty(link)) {
            link = ShareCommons.getShareUrl(type, content.getScene());
        }
        String text = TextUtils.isEmpty(content.getDesc()) ? link
                : TextUtils.isEmpty(link) ? content.getDesc() : content.getDesc() + " " + link;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(content.getTitle())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        }
        // An image that cannot be served turns the share into plain text instead of failing it.
        Uri image = TextUtils.isEmpty(content.getImgPath()) ? null : imageUri(activity, content.getImgPath());
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            // The grant lets the receiving app read the content URI without the provider being
            // exported.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        if (pkg != null) {
            intent.setPackage(pkg);
        } else {
            // The chooser wraps the intent, and its title is the share title, which may be null.
            intent = Intent.createChooser(intent, content.getTitle());
        }
        CMLog.d(TAG, "send type:" + type + " pkg:" + pkg + " text:" + text);
        try {
            // Every share uses this one request code, and onActivityResult answers only for it.
            activity.startActivityForResult(intent, TelvevioShareUtils.SYSTEM_SHARE_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so a later stray result cannot report on this failed share.
            mCallback = null;
            // Only the entry activity is closed: the image share to Facebook starts from the game's own activity.
            if (activity instanceof LoginShareEntryActivity) {
                activity.finish();
            }
            // Failure is reported on the calling thread, before send returns.
            if (callback != null) {
                callback.onShareResult(ShareCommons.RESULT_FAIL);
            }
        }
    }
}
