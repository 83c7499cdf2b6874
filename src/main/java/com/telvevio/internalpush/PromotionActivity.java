/*
 * Full-screen activity for open-screen and insert-screen promotions. open passes a section name
 * and the item's JSON as extras. onCreate picks the matching singleton, parses the JSON, and
 * builds a frame with the image filling it and a Close button at the top end. It then loads the
 * image on a background thread and sets it on the UI thread. Tapping the image or Close hands the
 * item to the promotion's handler and finishes; Back asks the promotion first.
 */
package com.telvevio.internalpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvevio.base.util.BackgroundThread;
import com.telvevio.internalpush.data.InfoForShow;

import java.io.InputStream;
import java.net.URL;

/**
 * Open / insert screen: the item's image (tap jumps) and a "Close" button.
 */
public class PromotionActivity extends Activity {
    private static final String EXTRA_SECTION = "section";
    private static final String EXTRA_INFO = "info";
    private IPromotion mPromotion;
    private InfoForShow mInfo;

    static void open(Context context, String section, String json) {
        // With no item there is no screen: empty or null JSON starts nothing.
        if (TextUtils.isEmpty(json)) return;
        Intent intent = new Intent(context, PromotionActivity.class);
        intent.putExtra(EXTRA_SECTION, section).putExtra(EXTRA_INFO, json);
        // Needed because the context may be an application context, which cannot start an activity
        // outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any section other than "insert_screen", including a missing extra, falls back to
        // OpenScreen.
        mPromotion = "insert_screen".equals(getIntent().getStringExtra(EXTRA_SECTION))
                ? InsertScreen.getInst() : OpenScreen.getInst();
        mInfo = new InfoForShow(getIntent().getStringExtra(EXTRA_INFO));
        FrameLayout root = new FrameLayout(this);
        final ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPromotion.onClickAd(PromotionActivity.this, mInfo);
                finish();
            }
        });
        root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPromotion.onClickClose(PromotionActivity.this, mInfo);
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        // Read once on the UI thread; the background task uses only this copy.
        final String url = mInfo.getImageUrl();
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream. A failed download or decode is only
                // logged, and a stream that decodes to nothing gives a null bitmap; either way the
                // view stays blank.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Views may only be touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // OpenScreen and InsertScreen inherit SectionPromotion's false here. Back therefore
        // finishes normally, without a close report.
        if (!mPromotion.onBackPressed(this, mInfo)) {
            super.onBackPressed();
        }
    }
}
