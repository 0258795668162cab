// A stand-in for TouchGallery's FilePagerAdapter: one FileTouchImageView page per file path.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import ru.truba.touchgallery.TouchView.FileTouchImageView;

public class FilePagerAdapter extends PagerAdapter {

    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }

    protected final Context mContext;
    protected final List<String> mResources;
    protected int mCurrentPosition = -1;
    protected OnItemChangeListener mOnItemChangeListener;

    public FilePagerAdapter(Context context, List<String> paths) {
        mContext = context;
        mResources = paths;
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FileTouchImageView imageView = new FileTouchImageView(mContext);
        imageView.setUrl(mResources.get(position));
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Tells the pager which image is shown and the listener which position became current. */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (mCurrentPosition != position) {
            mCurrentPosition = position;
            if (object instanceof FileTouchImageView) {
                ((GalleryViewPager) container).mCurrentView = ((FileTouchImageView) object).getImageView();
            }
            if (mOnItemChangeListener != null) {
                mOnItemChangeListener.onItemChange(mCurrentPosition);
            }
        }
    }
}
