/*
 * Opens the gif at "_path_" as the background of a gif view and resizes that view to fit inside
 * the window, keeping the gif's aspect ratio. Any failure while loading or sizing is caught,
 * printed and reported with a short toast.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.pfbw.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ViewGifActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_gif);
        String filePath = getIntent().getStringExtra("_path_");

        GifImageView gifImageView = findViewById(R.id.gif_view);
        try {
            GifDrawable gifDrawable = new GifDrawable(filePath);
            gifImageView.setBackgroundDrawable(gifDrawable);
            int drawableWidth = gifDrawable.getIntrinsicWidth();
            int drawableHeight = gifDrawable.getIntrinsicHeight();
            int viewWidth = Config.me().getWindowWidth();
            int viewHeight = Config.me().getWindowHeight();
            float widthScale = drawableWidth / (float)viewWidth;
            float heightScale = drawableHeight / (float)viewHeight;
            ViewScaleType scaleType = ViewScaleType.FIT_INSIDE;
            int width;
            int height;
            // Each scale is gif size over window size, and with fit-inside the larger scale
            // decides. For example, a 200x100 gif in a 1000x2000 window gives widthScale 0.2 and
            // heightScale 0.05, so the width becomes 1000 and the height 100 / 0.2 = 500.
            if ((scaleType == ViewScaleType.FIT_INSIDE && !(widthScale < heightScale)) || (scaleType == ViewScaleType.CROP && !(widthScale >= heightScale))) {
                width = viewWidth;
                height = (int) (drawableHeight / widthScale);
            } else {
                width = (int) (drawableWidth / heightScale);
                height = viewHeight;
            }
            gifImageView.getLayoutParams().width = width;
            gifImageView.getLayoutParams().height = height;
        } catch (Throwable t) {
            t.printStackTrace();
            ActivityHelper.me().toastShort(R.string.failed_to_open_gif);
        }

    }
}
