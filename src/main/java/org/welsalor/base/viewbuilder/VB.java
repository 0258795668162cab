/*
 * Wraps one Android view and offers chained setters that each change it and return the same
 * builder, so a view can be created, styled, sized and attached in one expression. Static
 * factories make a new layout, text or image view, or wrap an existing one found by id. Setters
 * cast the view or its layout params, so each works only on a view or params of the matching kind.
 * Layout params must exist before size, remainWidth, marginRight or centerInParent edit them;
 * wrapContent, fullWidth, layoutParent or adding to a parent supply them. Every dp argument goes
 * through dip() before reaching the view.
 */
package org.welsalor.base.viewbuilder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.welsalor.base.util.Utils;

/**
 * Fluent builder over one view: every setter returns this, sizes are in dp.
 */
public class VB {
    /**
     * The single view every setter acts on; it is fixed at construction and never replaced.
     */
    private final View mView;

    public VB(View view) {
        mView = view;
    }

    public static VB frameLayout(Context context) {
        return new VB(new FrameLayout(context));
    }

    public static VB linearLayout(Context context) {
        return new VB(new LinearLayout(context));
    }

    public static VB relativeLayout(Context context) {
        return new VB(new RelativeLayout(context));
    }

    /** A new TextView, unlike textView(Activity, int). */
    public static VB textView(Context context) {
        return new VB(new TextView(context));
    }

    public static VB imageView(Context context) {
        return new VB(new ImageView(context));
    }

    /** Wraps the activity's existing view with this id. */
    public static VB textView(Activity activity, int id) {
        // The id must name a view in the activity's current layout, because every later setter
        // dereferences the wrapped view.
        return new VB(activity.findViewById(id));
    }

    public View getView() {
        return mView;
    }

    public LinearLayout getLinearLayout() {
        // Throws ClassCastException when the wrapped view is not a LinearLayout.
        return (LinearLayout) mView;
    }

    public VB addTo(LinearLayout parent) {
        parent.addView(mView);
        return this;
    }

    public VB vertical() {
        ((LinearLayout) mView).setOrientation(LinearLayout.VERTICAL);
        return this;
    }

    public VB gravityCenterHorizontal() {
        ((LinearLayout) mView).setGravity(Gravity.CENTER_HORIZONTAL);
        return this;
    }

    /**
     * setGravity replaces the whole gravity, so this and gravityCenterHorizontal do not combine;
     * the later call wins.
     */
    public VB gravityCenterVertical() {
        ((LinearLayout) mView).setGravity(Gravity.CENTER_VERTICAL);
        return this;
    }

    public VB bkColor(int color) {
        mView.setBackgroundColor(color);
        return this;
    }

    public VB bkResource(int resId) {
        mView.setBackgroundResource(resId);
        return this;
    }

    public VB bkWhite() {
        return bkColor(Color.WHITE);
    }

    public VB clickListener(View.OnClickListener listener) {
        mView.setOnClickListener(listener);
        return this;
    }

    public VB text(String text) {
        ((TextView) mView).setText(text);
        return this;
    }

    public VB colorResource(int resId) {
        ((TextView) mView).setTextColor(mView.getResources().getColor(resId));
        return this;
    }

    public VB image(int resId) {
        ((ImageView) mView).setImageResource(resId);
        return this;
    }

    public VB visibility(int visibility) {
        mView.setVisibility(visibility);
        return this;
    }

    public VB visible() {
        return visibility(View.VISIBLE);
    }

    public VB gone() {
        return visibility(View.GONE);
    }

    public VB paddingVertical(int dp) {
        // Keeps the current left and right padding and gives top and bottom the same converted
        // value.
        mView.setPadding(mView.getPaddingLeft(), dip(dp), mView.getPaddingRight(), dip(dp));
        return this;
    }

    public VB paddingHorizontal(int dp) {
        mView.setPadding(dip(dp), mView.getPaddingTop(), dip(dp), mView.getPaddingBottom());
        return this;
    }

    public VB minHeight(int dp) {
        mView.setMinimumHeight(dip(dp));
        return this;
    }

    public VB wrapContent() {
        // Replaces any params with plain ViewGroup.LayoutParams, which carry neither margins nor
        // weight, so marginRight or remainWidth afterwards fails its cast.
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /** The parent only fixes the kind of layout params: those of a LinearLayout. */
    public VB wrapContent(LinearLayout parent) {
        mView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public VB fullWidth(LinearLayout parent) {
        mView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /** Takes the width left over in the parent LinearLayout; the view must already be in it. */
    public VB remainWidth() {
        // Width 0 with weight 1 makes the parent size this child from the spare space alone
        // instead of its content plus a share; it assumes a horizontal parent.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mView.getLayoutParams();
        lp.width = 0;
        lp.weight = 1;
        mView.setLayoutParams(lp);
        return this;
    }

    /** Square size; the view must already have layout params. */
    public VB size(int dp) {
        // Setting the edited params back is what makes the view lay itself out again.
        ViewGroup.LayoutParams lp = mView.getLayoutParams();
        lp.width = dip(dp);
        lp.height = dip(dp);
        mView.setLayoutParams(lp);
        return this;
    }

    public VB marginRight(int dp) {
        // Needs MarginLayoutParams, as set by wrapContent(LinearLayout), fullWidth or
        // layoutParent, not by wrapContent().
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        lp.rightMargin = dip(dp);
        mView.setLayoutParams(lp);
        return this;
    }

    private int dip(int dp) {
        // Every dp value in this class is converted here, using the wrapped view's context.
        return Utils.dip2pix(mView.getContext(), dp);
    }

    /** The parent only fixes the kind of layout params: those of a RelativeLayout, wrapping the content. */
    public VB layoutParent(RelativeLayout parent) {
        mView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public VB addTo(RelativeLayout parent) {
        parent.addView(mView);
        return this;
    }

    /** The view must already have RelativeLayout params. */
    public VB centerInParent() {
        ((RelativeLayout.LayoutParams) mView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        // addRule edits the params in place without setLayoutParams, so requestLayout is needed
        // for an attached view to apply the rule.
        mView.requestLayout();
        return this;
    }

    /** Text size in sp. */
    public VB textSize(int sp) {
        ((TextView) mView).setTextSize(sp);
        return this;
    }

    public VB centerText() {
        ((TextView) mView).setGravity(Gravity.CENTER);
        return this;
    }
}
