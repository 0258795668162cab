/*
 * Shows an animated image from a file path passed as the "_path_" intent extra in a Fresco drawee
 * view, with animation autoplay turned on. Once the final image is set, the view is resized to the
 * window width and keeps the image's aspect ratio. If setup throws, the same path is handed to the
 * generic gif viewer, and this activity closes.
 */
package org.welsalor.pbw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

import org.welsalor.base.Config;
import org.welsalor.pbw.R;

public class ViewGifActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_gif_fresco);
        try {
            // A missing extra gives null, and new File(null) throws NullPointerException, so
            // control goes to the catch block and the fallback viewer opens.
            String path = getIntent().getStringExtra("_path_");
            final SimpleDraweeView gifImageView = findViewById(R.id.gif_view);
            Uri savedUri = Uri.fromFile(new File(path));
            gifImageView.setImageURI(savedUri);
            // The controller carries its own request for the same URI, so the image it loads
            // replaces the one set just above.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(savedUri).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest).setControllerListener(new BaseControllerListener<ImageInfo>()
                    {
                        @Override
                        public void onFinalImageSet(
                                String id,
                                ImageInfo imageInfo, Animatable anim)
                        {
                            // A null ImageInfo leaves the view at its layout size.
                            if (imageInfo == null)
                            {
                                return;
                            }
                            // Fit the view to the window width, keeping the image's aspect ratio
                            int height = imageInfo.getHeight();
                            int width = imageInfo.getWidth();
                            ViewGroup.LayoutParams layoutParams = gifImageView.getLayoutParams();
                            layoutParams.width = Config.me().getWindowWidth();
                            // Example: a window 1080 wide and a 400x300 image give width 1080 and
                            // height 1080*300/400 = 810; the product is computed in int before the
                            // float division.
                            layoutParams.height = (int) (((float) (Config.me().getWindowWidth() * height)) / width);
                            gifImageView.setLayoutParams(layoutParams);
                        }
                    }).setAutoPlayAnimations(true).build();
            // The try block only covers setup; errors raised later inside the listener callback do
            // not reach the fallback.
            gifImageView.setController(controller);
        } catch (Exception e) {
            // Fall back to the generic gif viewer
            Intent intent = new Intent(ViewGifActivity.this, org.welsalor.pfbw.activity.ViewGifActivity.class);
            // The extra is read again from the intent because the local path variable is out of
            // scope here.
            intent.putExtra("_path_", getIntent().getStringExtra("_path_"));
            startActivity(intent);
            // finish() keeps this failed screen off the back stack.
            finish();
        }
    }
}
