/*
 * Builds the intro screen in code from the AppIntro data: the header first, then each item's
 * title, description and asset picture, and a start button at the end, all in one scrolling
 * column. Pressing the button returns RESULT_OK to the caller and closes the screen.
 */
package org.welsalor.base.activity.common;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;
import org.welsalor.base.other.AppIntro;

/**
 * The first-run intro: the pages of ActivityHelper.getAppIntro() (text and asset picture), then
 * a button that ends it with RESULT_OK.
 */
public class AppIntroActivity extends Activity implements ActivityHelper.LoginAware {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppIntro intro = ActivityHelper.me().getAppIntro();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addText(layout, intro.header);
        for (AppIntro.AppIntroItem item : intro.items) {
            addText(layout, item.title);
            addText(layout, item.desc);
            // try-with-resources closes the asset stream whether or not decoding succeeds. A
            // missing asset throws IOException, and only that picture is skipped.
            try (InputStream in = getAssets().open(item.assetImage)) {
                ImageView image = new ImageView(this);
                image.setImageBitmap(BitmapFactory.decodeStream(in));
                // This lets the image keep its picture's aspect ratio when the layout sizes it.
                image.setAdjustViewBounds(true);
                layout.addView(image);
            } catch (IOException e) {
                // a page without its picture still shows its text
            }
        }
        Button start = new Button(this);
        start.setText(R.string.start_use);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(start);
        // The column is wrapped so that an intro taller than the screen can be scrolled.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
    }

    private void addText(LinearLayout layout, String text) {
        // Null texts are skipped, so an item may leave out its title or its description.
        if (text != null) {
            TextView view = new TextView(this);
            view.setText(text);
            layout.addView(view);
        }
    }
}
