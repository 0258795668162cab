// A stand-in for TouchGallery's FileTouchImageView: a page showing the image stored in a file.
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FileTouchImageView extends FrameLayout {
    private final ImageView mImageView;

    public FileTouchImageView(Context context) {
        super(context);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the image at that path, decoded at no more than twice the screen size; an unreadable file leaves the page empty. */
    public void setUrl(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screen = Math.max(dm.widthPixels, dm.heightPixels);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= screen) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        mImageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
