package org.welsalor.base.viewbuilder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Ready-made views of the list screens (section heads, row texts, separators), built with VB and
 * added to the given container.
 */
public class VC {
    private static final int HEAD_COLOR = Color.GRAY;
    private static final int MENU_COLOR = Color.parseColor("#3F82D6");
    private static final int SEPERATOR_COLOR = Color.parseColor("#DDDDDD");

    /** A section head row holding one head text. */
    public static void headTextView(Activity activity, int textRes, LinearLayout container) {
        headTextViewInHeadView(activity, textRes, headView(activity, container).getLinearLayout());
    }

    /** An empty section head row, for head texts and menu texts side by side. */
    public static VB headView(Activity activity, LinearLayout container) {
        return VB.linearLayout(activity).gravityCenterVertical().paddingHorizontal(8).paddingVertical(6)
                .fullWidth(container).addTo(container);
    }

    public static VB headTextViewInHeadView(Activity activity, int textRes, LinearLayout headView) {
        return textView(activity, headView, 13, HEAD_COLOR).text(activity.getString(textRes));
    }

    /** A clickable text at the end of a section head. */
    public static VB menuTextView(Activity activity, int textRes, LinearLayout headView) {
        return textView(activity, headView, 13, MENU_COLOR).text(activity.getString(textRes));
    }

    public static VB titleTextView(Activity activity, LinearLayout row) {
        return textView(activity, row, 16, Color.BLACK);
    }

    public static VB normalTextView(Activity activity, LinearLayout row) {
        return textView(activity, row, 14, Color.DKGRAY);
    }

    /** The arrow at the end of a row that opens another screen. */
    public static void intoView(Activity activity, LinearLayout row) {
        textView(activity, row, 20, HEAD_COLOR).text("\u203A");
    }

    /** A one pixel full width line. */
    public static void seperatorViewNoMargin(Context context, LinearLayout container) {
        View line = new View(context);
        line.setBackgroundColor(SEPERATOR_COLOR);
        container.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private static VB textView(Context context, LinearLayout parent, int sizeSp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(sizeSp);
        tv.setTextColor(color);
        return new VB(tv).wrapContent(parent).addTo(parent);
    }
}
