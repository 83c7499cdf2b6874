/*
 * Shows one small looping, muted video with a title strip over an activity's content view,
 * positioned from the bottom-left corner. setAttributes and setRect store the styling and the
 * reference frame that the caller's coordinates use. show posts the build step to the content
 * view's queue and scales those coordinates by the ratio of the real content size to that frame.
 * At most one popup exists at a time, because each build first removes the view tagged TAG_VIEW,
 * and hide removes it on the UI thread. mHide lets setHide cancel a show whose posted step has not
 * run yet.
 */
package com.telvevio.internalpush;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * The small video popup: a looping muted video with a title label over the activity's content,
 * placed from its bottom-left corner in the setRect frame, scaled to the content's size.
 */
public class VideoPopManager {
    /**
     * Marks the popup box inside the content view; remove() finds the old popup by this tag.
     */
    private static final String TAG_VIEW = "telvevio_small_video";
    private float mTextSize = 12;
    private String mTextColor = "#FFFFFF";
    /**
     * Colors are strings for Color.parseColor, so eight-digit values like this one carry alpha
     * first.
     */
    private String mFillColor = "#99000000";
    private String mStrokeColor = "#FFFFFF";
    /**
     * Reference frame of show()'s coordinates; 0, the default, turns scaling off on that axis.
     */
    private int mParentWidth;
    private int mParentHeight;
    /**
     * volatile because setHide may run on a different thread than the posted runnable that reads
     * it.
     */
    private volatile boolean mHide;

    private static class Holder {
        private static final VideoPopManager INSTANCE = new VideoPopManager();
    }

    public static VideoPopManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setAttributes(float textSize, String textColor, String fillColor, String strokeColor) {
        mTextSize = textSize;
        mTextColor = textColor;
        mFillColor = fillColor;
        mStrokeColor = strokeColor;
    }

    public void setRect(int parentWidth, int parentHeight) {
        mParentWidth = parentWidth;
        mParentHeight = parentHeight;
    }

    /** true drops a show that is still pending; the next show clears it. */
    public void setHide(boolean hide) {
        mHide = hide;
    }

    /** Posts the popup onto the activity's content (replacing an earlier one). */
    public boolean show(final Activity act, final int left, final int bottom, final int width, final int height,
                        final String videoPath, final String title, final View.OnClickListener onClick) {
        // Cleared before posting, so a setHide(true) from before this call does not cancel this
        // show; only a setHide(true) after this line and before the runnable runs drops it.
        mHide = false;
        final FrameLayout content = act.findViewById(android.R.id.content);
        // false only when the activity has no content view; otherwise true, even if the posted
        // step is later dropped.
        if (content == null) return false;
        content.post(new Runnable() {
            @Override
            public void run() {
                if (mHide) return;
                // Removing first keeps a single tagged popup, so a second show replaces the first.
                remove(content);
                // Example: setRect(720, 1280) and content 1080 wide give sx = 1.5, so left 20 and
                // width 200 become a 30 px margin and a 300 px width. A zero frame or content not
                // yet laid out keeps the scale at 1.
                float sx = mParentWidth > 0 && content.getWidth() > 0 ? content.getWidth() / (float) mParentWidth : 1f;
                float sy = mParentHeight > 0 && content.getHeight() > 0 ? content.getHeight() / (float) mParentHeight : 1f;
                FrameLayout box = new FrameLayout(act);
                box.setTag(TAG_VIEW);
                VideoView video = new VideoView(act);
                box.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                TextView label = new TextView(act);
                label.setText(title);
                label.setTextSize(mTextSize);
                label.setGravity(Gravity.CENTER);
                GradientDrawable bg = new GradientDrawable();
                // A bad color string throws at that setter and skips the remaining setters,
                // leaving their defaults in place.
                try {
                    label.setTextColor(Color.parseColor(mTextColor));
                    bg.setColor(Color.parseColor(mFillColor));
                    bg.setStroke(2, Color.parseColor(mStrokeColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                label.setBackground(bg);
                box.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                box.setOnClickListener(onClick);
                // Anchored bottom-left, so bottom is the distance from the content's bottom edge,
                // not a top coordinate.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.round(width * sx),
                        Math.round(height * sy), Gravity.BOTTOM | Gravity.LEFT);
                lp.leftMargin = Math.round(left * sx);
                lp.bottomMargin = Math.round(bottom * sy);
                content.addView(box, lp);
                // Looping and zero volume are set once prepared, since the MediaPlayer exists only
                // then.
                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                        mp.setVolume(0f, 0f);
                    }
                });
                video.setVideoPath(videoPath);
                video.start();
            }
        });
        return true;
    }

    /**
     * Leaves mHide untouched, so a show step already queued still runs after this removal.
     */
    public void hide(Activity act) {
        if (act == null) return;
        final FrameLayout content = act.findViewById(android.R.id.content);
        if (content == null) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remove(content);
            }
        });
    }

    /**
     * No-op when no tagged view is present.
     */
    private static void remove(FrameLayout content) {
        View old = content.findViewWithTag(TAG_VIEW);
        if (old != null) content.removeView(old);
    }
}
