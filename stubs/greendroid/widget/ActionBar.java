// A stand-in for GreenDroid's ActionBar: a title bar with a home button and a row of item buttons.
package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActionBar extends LinearLayout {

    public interface OnActionBarListener {
        /** Position passed when the home button is tapped. */
        int HOME_ITEM = -1;

        /** Called with HOME_ITEM or with the tapped item's position among the items. */
        void onActionBarItemClicked(int position);
    }

    private final TextView mTitleView;
    private final List<ActionBarItem> mItems = new ArrayList<>();
    private OnActionBarListener mListener;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.DKGRAY);
        // Background, height, title style and home icon are fixed here, whereas GreenDroid's
        // ActionBar takes them from its theme attributes.
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));

        ImageButton home = new ImageButton(context);
        home.setBackground(null);
        home.setImageResource(android.R.drawable.ic_menu_revert);
        home.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onActionBarItemClicked(OnActionBarListener.HOME_ITEM);
            }
        });
        addView(home);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setSingleLine();
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setOnActionBarListener(OnActionBarListener listener) {
        mListener = listener;
    }

    public ActionBarItem newActionBarItem(Class<? extends ActionBarItem> klass) {
        try {
            ActionBarItem item = klass.getDeclaredConstructor().newInstance();
            item.setActionBar(this);
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(klass + " needs a public no-argument constructor", e);
        }
    }

    public ActionBarItem addItem(ActionBarItem.Type type) {
        // Only the drawable is set here, whereas GreenDroid's addItem(Type) also gives the item
        // the content description that belongs to that type.
        return addItem(newActionBarItem(ActionBarItem.class).setDrawable(type.drawableId));
    }

    public ActionBarItem addItem(ActionBarItem item) {
        item.setActionBar(this);
        mItems.add(item);
        final View view = item.getItemView();
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onActionBarItemClicked(mItems.indexOf(item));
            }
        });
        addView(view);
        return item;
    }

    public ActionBarItem getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    /** Removes the item at that position; a position with no item is ignored. */
    public void removeItem(int position) {
        if (position >= 0 && position < mItems.size()) {
            removeView(mItems.remove(position).getItemView());
        }
    }
}
