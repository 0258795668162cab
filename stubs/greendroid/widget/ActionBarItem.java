// A stand-in for GreenDroid's ActionBarItem: one button of the ActionBar.
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

/**
 * The default item shows its drawable; subclasses may build another view in createItemView().
 * Items are made by ActionBar.newActionBarItem, so a subclass needs a public no-argument constructor.
 */
public class ActionBarItem {

    public enum Type {
        Edit(android.R.drawable.ic_menu_edit);

        final int drawableId;

        Type(int drawableId) {
            this.drawableId = drawableId;
        }
    }

    protected Context mContext;
    protected ActionBar mActionBar;
    protected Drawable mDrawable;
    protected CharSequence mContentDescription;
    protected View mItemView;

    void setActionBar(ActionBar actionBar) {
        mActionBar = actionBar;
        mContext = actionBar.getContext();
    }

    public ActionBarItem setDrawable(int id) {
        return setDrawable(mContext.getDrawable(id));
    }

    public ActionBarItem setDrawable(Drawable drawable) {
        mDrawable = drawable;
        if (mItemView != null) {
            prepareItemView();
        }
        return this;
    }

    public ActionBarItem setContentDescription(int id) {
        return setContentDescription(mContext.getString(id));
    }

    public ActionBarItem setContentDescription(CharSequence description) {
        mContentDescription = description;
        if (mItemView != null) {
            prepareItemView();
        }
        return this;
    }

    public View getItemView() {
        if (mItemView == null) {
            mItemView = createItemView();
            prepareItemView();
        }
        return mItemView;
    }

    protected View createItemView() {
        ImageButton button = new ImageButton(mContext);
        button.setBackground(null);
        return button;
    }

    /** Puts the drawable and the description on the item view. */
    protected void prepareItemView() {
        mItemView.setContentDescription(mContentDescription);
        if (mItemView instanceof ImageButton) {
            ((ImageButton) mItemView).setImageDrawable(mDrawable);
        }
    }
}
