/*
 * show downloads and decodes the GIF on BackgroundThread, then posts to the main thread to add a
 * tagged ImageView to android.R.id.content; hide removes that view. Both bump the shared sequence
 * number. The main-thread post attaches only if its captured seq is still current, so of several
 * overlapping shows only the latest can appear, and a hide cancels a show that is still loading.
 */
package com.telvevio.base.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvevio.base.util.webview.ui.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * A downloaded GIF shown over the activity's content at a bottom-left place; a tap opens clickUrl.
 * Animated on API 28+ (ImageDecoder), the first frame before that.
 */
public class GifIconUtil {
    private static final String TAG = "GifIconUtil";
    private static final String VIEW_TAG = "telvevio_gif_icon";
    /** Bumped by every show and hide, so a download that finishes late is dropped. */
    private static volatile int sSeq;

    public static void show(final Activity act, final int left, final int bottom, final int w, final int h,
                            final String gifUrl, final String clickUrl) {
        // Example: show #1 takes seq 1 and show #2 takes seq 2. When #1's download finishes, 1 !=
        // 2 and it is dropped. A hide before #2 finishes moves sSeq to 3 and drops #2 as well.
        final int seq = ++sSeq;
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Both download and decode run on the worker thread. A null from either (a non-200
                // status, a network error or undecodable bytes) only logs.
                final Drawable drawable = decode(download(gifUrl));
                if (drawable == null) {
                    CMLog.d(TAG, "no gif from " + gifUrl);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the main thread just before attaching, and an activity
                        // that is finishing also gets no icon.
                        if (seq != sSeq || act.isFinishing()) return;
                        attach(act, left, bottom, w, h, drawable, clickUrl);
                    }
                });
            }
        });
    }

    public static void hide(Activity act) {
        // Because the bump comes before the removal, a show still downloading is cancelled even
        // when no icon is on screen yet.
        sSeq++;
        try {
            FrameLayout content = act.findViewById(android.R.id.content);
            View view = content.findViewWithTag(VIEW_TAG);
            if (view != null) {
                content.removeView(view);
            }
        } catch (Exception e) {
            // Failures such as a missing content view are only printed.
            e.printStackTrace();
        }
    }

    private static void attach(final Activity act, int left, int bottom, int w, int h, Drawable drawable,
                               final String clickUrl) {
        FrameLayout content = act.findViewById(android.R.id.content);
        // Each activity keeps at most one icon, because an existing tagged view is removed first.
        View old = content.findViewWithTag(VIEW_TAG);
        if (old != null) {
            content.removeView(old);
        }
        ImageView view = new ImageView(act);
        view.setTag(VIEW_TAG);
        // FIT_XY stretches the image to exactly w by h pixels, ignoring its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageDrawable(drawable);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty clickUrl makes a tap do nothing.
                if (!TextUtils.isEmpty(clickUrl)) {
                    WebViewActivity.StartWebViewActivity(act, clickUrl, 0);
                }
            }
        });
        // The margins are measured from the bottom-left corner: left 20 and bottom 100 put the
        // icon 20 px from the left edge and 100 px above the bottom.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.BOTTOM | Gravity.LEFT);
        lp.leftMargin = left;
        lp.bottomMargin = bottom;
        content.addView(view, lp);
        // Only the decoder's animated drawables are Animatable; a BitmapDrawable from older APIs
        // stays still.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    private static Drawable decode(byte[] data) {
        if (data == null) return null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap == null ? null : new BitmapDrawable(null, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The 10 s connect and read timeouts bound how long this download can hold the single
            // worker thread, which every other BackgroundThread task waits on.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The body is read in 8 KB chunks until read returns -1 and is held whole in memory.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }
}
