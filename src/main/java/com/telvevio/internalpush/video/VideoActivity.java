package com.telvevio.internalpush.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.telvevio.internalpush.TelvevioSDK;
import com.telvevio.internalpush.data.InfoForShow;

/**
 * Full-screen rewarded video. A tap on the video jumps; the Close button or back closes it and the
 * play callback learns the scene and whether the video played to the end.
 */
public class VideoActivity extends Activity {
    static final String EXTRA_PATH = "video_path";
    static final String EXTRA_INFO = "video_info";
    static final String EXTRA_SCENE = "video_scene";

    /** The same activity in the :innerpush process. */
    public static class InnerPush extends VideoActivity {
    }

    private int mScene;
    private InfoForShow mInfo;
    private boolean mCompleted;
    private boolean mClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the :innerpush process the SDK may not be started yet; it sets the callbacks.
        TelvevioSDK.init(getApplicationContext());
        Intent intent = getIntent();
        mScene = intent.getIntExtra(EXTRA_SCENE, 0);
        mInfo = new InfoForShow(intent.getStringExtra(EXTRA_INFO));
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        Button close = new Button(this);
        close.setText("Close");
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(root);
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCompleted = true;
                InnerPushVideoManager.reportEvent(4, mScene, mInfo);
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InnerPushVideoManager.onClick(VideoActivity.this, mScene, mInfo);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        video.setVideoPath(intent.getStringExtra(EXTRA_PATH));
        video.start();
        InnerPushVideoManager.reportEvent(1, mScene, mInfo);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /** Close button, back and any other finish tell the play callback once. */
    @Override
    public void finish() {
        if (!mClosed) {
            mClosed = true;
            InnerPushVideoManager.reportEvent(3, mScene, mInfo);
            IVideoPlayCallBack callBack = InnerPushVideoManager.mInnerPushVideoCallBack;
            if (callBack != null) callBack.onVideoClosed(mScene, mCompleted);
        }
        super.finish();
    }
}
