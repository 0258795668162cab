/*
 * Builds gallery pages from a list of file paths. A path whose translated name ends in gif is
 * shown as an animation; other paths, and gifs that both animated views fail on, are shown as a
 * FileTouchImageView. instantiateItem tries a Fresco SimpleDraweeView first, falls back to a
 * GifImageView backed by GifDrawable when that throws, and drops to the touch image view when that
 * throws too. setPrimaryItem keeps the GalleryViewPager's mCurrentView and the item-change
 * listener in step with the shown page. In auto-loop mode, each repeat of a Fresco-played gif is
 * reported to the GifEventListener with its page index.
 */
package org.welsalor.pfbw.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.BaseAnimationListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.io.File;
import java.util.List;

import org.welsalor.base.Config;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.PFBWActivityHelper;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import ru.truba.touchgallery.GalleryWidget.FilePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.FileTouchImageView;

public class MixFilePagerAdapter extends FilePagerAdapter {

    /**
     * Receives the page index each time a gif repeats; it is read when the callback fires, so it
     * may be set or replaced after pages exist.
     */
    private GifEventListener mListener;

    /**
     * Read inside onFinalImageSet, so it only affects gifs that finish loading after it is set.
     */
    private boolean mAutoLoopMode;

    public interface GifEventListener {

        /**
         * Called with the adapter position of the gif whose animation just began another loop.
         */
        void onFinishPlayed(int index);

    }

    public MixFilePagerAdapter(Context context, List<String> paths) {
        super(context, paths);
    }

    public void setGifEventListener(GifEventListener listener) {
        mListener = listener;
    }

    public void setAutoLoopMode(boolean loopMode) {
        mAutoLoopMode = loopMode;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Acts only when the page really changes, so repeated calls for the same position neither
        // reassign mCurrentView nor fire the item-change listener again.
        if (mCurrentPosition != position) {
            mCurrentPosition = position;
            if (container != null && object != null) {
                // The container must be a GalleryViewPager. Touch image pages give the pager their
                // inner image view, while gif pages hand over their root view as is.
                if (object instanceof FileTouchImageView) {
                    ((GalleryViewPager) container).mCurrentView = ((FileTouchImageView) object).getImageView();
                } else {
                    ((GalleryViewPager) container).mCurrentView = (View) object;
                }
            }
            if (mOnItemChangeListener != null) {
                mOnItemChangeListener.onItemChange(mCurrentPosition);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final String path = mResources.get(position);
        // The gif test runs on the name from translateFileName, not the raw path, and is a
        // case-sensitive suffix check, so a name ending in GIF goes to the touch image view.
        String name = PFBWActivityHelper.me().translateFileName(path);
        if (name.endsWith("gif")) {
            try {
                View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_gif_fresco, null);
                final SimpleDraweeView gifImageView = rootView.findViewById(R.id.gif_view);

                Uri uri = Uri.fromFile(new File(path));
                gifImageView.setImageURI(uri);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                // Sizes the view to the window width while keeping the image's
                                // aspect ratio. A 400x300 gif on a 1080-wide window gets a height
                                // of 1080*300/400 = 810. The product is computed in int before the
                                // float division.
                                if (imageInfo != null) {
                                    int height = imageInfo.getHeight();
                                    int width = imageInfo.getWidth();
                                    ViewGroup.LayoutParams layoutParams = gifImageView.getLayoutParams();
                                    layoutParams.width = Config.me().getWindowWidth();
                                    layoutParams.height = (int) ((float)
                                            (Config.me().getWindowWidth() * height) / width);
                                    gifImageView.setLayoutParams(layoutParams);
                                    // anim is treated as an AnimatedDrawable2. onAnimationRepeat
                                    // fires at the start of each new loop, which is taken as the
                                    // end of one full play, and the captured position names the
                                    // page.
                                    if (anim != null && mAutoLoopMode) {
                                        ((AnimatedDrawable2) anim).setAnimationListener(new BaseAnimationListener() {
                                            @Override
                                            public void onAnimationRepeat(Drawable drawable) {
                                                super.onAnimationRepeat(drawable);
                                                if (mListener != null) {
                                                    mListener.onFinishPlayed(position);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        })
                        .setAutoPlayAnimations(true)
                        .build();
                gifImageView.setController(controller);
                rootView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Added at index 0 and returned so the pager later hands this same view back as
                // the page object.
                container.addView(rootView, 0);
                return rootView;
            } catch (Exception e) {
                // Fallback when any step of the Fresco path throws: the file is decoded directly
                // with GifDrawable.
                View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_gif, null);
                GifImageView gifView = rootView.findViewById(R.id.gif_view);
                try {
                    GifDrawable gifDrawable = new GifDrawable(path);
                    gifView.setBackgroundDrawable(gifDrawable);

                    int imageWidth = gifDrawable.getIntrinsicWidth();
                    int imageHeight = gifDrawable.getIntrinsicHeight();
                    int viewWidth = Config.me().getWindowWidth();
                    int viewHeight = Config.me().getWindowHeight();

                    // These are the ratios of image size to window size, and under FIT_INSIDE the
                    // larger ratio decides which side fills the window. A 200x100 gif on 1080x1920
                    // gives 0.185 against 0.052, so the width stays 1080 and the height becomes
                    // 100/0.185 = 540.
                    float widthRatio = imageWidth * 1f / viewWidth;
                    float heightRatio = imageHeight * 1f / viewHeight;
                    ViewScaleType scaleType = ViewScaleType.FIT_INSIDE;
                    if ((scaleType == ViewScaleType.FIT_INSIDE && !(widthRatio < heightRatio))
                            || (scaleType == ViewScaleType.CROP && !(widthRatio >= heightRatio))) {
                        viewHeight = (int) (imageHeight / widthRatio);
                    } else {
                        viewWidth = (int) (imageWidth / heightRatio);
                    }
                    gifView.getLayoutParams().width = viewWidth;
                    gifView.getLayoutParams().height = viewHeight;
                    rootView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    container.addView(rootView, 0);
                    return rootView;
                } catch (Throwable e1) {
                }
            }
        }

        // Reached for non-gif names and when both gif views throw; FileTouchImageView loads the
        // path itself through setUrl.
        FileTouchImageView imageView = new FileTouchImageView(mContext);
        imageView.setUrl(path);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(imageView, 0);
        return imageView;
    }
}
