/*
 * Builds an action bar item that shows text rather than an icon: createItemView makes a white,
 * centred 16sp TextView, and prepareItemView writes the item's content description into it once
 * the base class has prepared the view.
 */
package org.welsalor.gdbase.other;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import greendroid.widget.ActionBarItem;

/**
 * An action bar item that shows its content description as text instead of an icon.
 */
public class GDTextActionBarItem extends ActionBarItem {

    @Override
    protected View createItemView() {
        TextView view = new TextView(mContext);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        // 12dp becomes pixels by the screen density, e.g. 24 pixels at density 2, so the side gap
        // looks the same on every screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mContext.getResources().getDisplayMetrics());
        view.setPadding(padding, 0, padding, 0);
        return view;
    }

    @Override
    protected void prepareItemView() {
        // The base preparation runs before the text is set, and the cast below needs mItemView to
        // be the TextView built in createItemView.
        super.prepareItemView();
        ((TextView) mItemView).setText(mContentDescription);
    }
}
