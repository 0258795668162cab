// A stand-in for the ppw library's PointerPopupWindow: a popup under a view with a pointer aimed at it.
package com.okry.ppw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/** The content set with setContentView sits on a dark gray body under a pointer of the same color. */
public class PointerPopupWindow extends PopupWindow {
    private LinearLayout mContainer;
    private ImageView mPointer;
    private FrameLayout mContent;
    private int mPointerWidth;

    public PointerPopupWindow(Context context, int width) {
        super(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        float density = context.getResources().getDisplayMetrics().density;
        mPointerWidth = (int) (16 * density);

        Path path = new Path();
        path.moveTo(0, 1);
        path.lineTo(0.5f, 0);
        path.lineTo(1, 1);
        path.close();
        ShapeDrawable pointer = new ShapeDrawable(new PathShape(path, 1, 1));
        pointer.getPaint().setColor(Color.DKGRAY);
        mPointer = new ImageView(context);
        mPointer.setImageDrawable(pointer);
        mPointer.setScaleType(ImageView.ScaleType.FIT_XY);

        mContent = new FrameLayout(context);
        mContent.setBackgroundColor(Color.DKGRAY);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.addView(mPointer, new LinearLayout.LayoutParams(mPointerWidth, mPointerWidth / 2));
        mContainer.addView(mContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(mContainer);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override
    public void setContentView(View view) {
        // PopupWindow's constructor calls this before the container exists.
        if (mContent == null) {
            super.setContentView(view);
            return;
        }
        mContent.removeAllViews();
        mContent.addView(view);
    }

    /** Shows the popup below the anchor, moved down by yoff, kept on screen, its pointer at the anchor's center. */
    public void showAsPointer(View anchor, int yoff) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        mContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = getWidth() > 0 ? getWidth() : mContainer.getMeasuredWidth();
        int centerX = location[0] + anchor.getWidth() / 2;
        int left = Math.max(0, Math.min(centerX - width / 2, screenWidth - width));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPointer.getLayoutParams();
        params.leftMargin = Math.max(0, Math.min(centerX - left - mPointerWidth / 2, width - mPointerWidth));
        mPointer.setLayoutParams(params);
        showAsDropDown(anchor, left - location[0], yoff);
    }
}
