package org.welsalor.base.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;
import org.welsalor.base.event.FileModifiedEvent;
import org.welsalor.base.event.ToggleSlidingMenuEvent;
import org.welsalor.base.viewbuilder.VC;

/**
 * Wrapper of a TabActivity: subclasses add their tabs in createAllTabs(). Each tab can show a
 * subtitle under its title, the last chosen tab of a tab group can be reopened, and a side menu
 * can be slid in.
 */
public class TabActivityWrapper extends ActivityWrapper implements TabHost.OnTabChangeListener {
    /** Tab indicator with a title and a subtitle line; any other type uses the plain indicator. */
    protected static final int TI_TYPE_SUBTITLE = 3;
    private static final String PREFS_LAST_TAB = "last_tabs";

    /** The side menu; null when the screen has none. */
    protected SlidingMenu mSlidingmenu;
    private final List<TextView> mSubtitles = new ArrayList<TextView>();

    public TabActivityWrapper(Activity activity) {
        super(activity);
    }

    private TabHost getTabHost() {
        return ((TabActivity) getActivity()).getTabHost();
    }

    protected void createAllTabs() {
    }

    public void addTab(String tag, String title, Intent content) {
        TabHost.TabSpec spec = getTabHost().newTabSpec(tag).setContent(content);
        if (getTIType() == TI_TYPE_SUBTITLE) {
            spec.setIndicator(createIndicator(title));
        } else {
            spec.setIndicator(title);
            mSubtitles.add(null);
        }
        getTabHost().addTab(spec);
    }

    private View createIndicator(String title) {
        Context context = getActivity();
        LinearLayout indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.VERTICAL);
        indicator.setGravity(Gravity.CENTER);
        indicator.setMinimumHeight(dp(getTITabHeight()));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.rgb(0xDD, 0xE8, 0xF5)));
        background.addState(new int[0], new ColorDrawable(Color.WHITE));
        indicator.setBackground(background);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(15);
        titleView.setTextColor(Color.BLACK);
        indicator.addView(titleView);
        TextView subtitleView = new TextView(context);
        subtitleView.setTextSize(11);
        subtitleView.setTextColor(Color.GRAY);
        subtitleView.setVisibility(View.GONE);
        indicator.addView(subtitleView);
        mSubtitles.add(subtitleView);
        return indicator;
    }

    /** Shows the text under the title of the tab at this index. */
    public void updateSubtitle(int index, CharSequence subtitle) {
        if (index < 0 || index >= mSubtitles.size() || mSubtitles.get(index) == null) {
            return;
        }
        TextView view = mSubtitles.get(index);
        view.setText(subtitle);
        view.setVisibility(View.VISIBLE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    protected int getTIType() {
        return 0;
    }

    /** Height of a tab indicator, in dp. */
    protected int getTITabHeight() {
        return 56;
    }

    /** Whether the tabs sit above their content. */
    protected boolean isTabOnTop() {
        return false;
    }

    /** Whether the screen reopens the tab last chosen in its tab group. */
    protected boolean enableTabSwitch() {
        return false;
    }

    /** Whether the tabs are told about file changes (onFileModified). */
    protected boolean enableTabUpdate() {
        return true;
    }

    /** Whether the content keeps clear of the system bars. */
    protected boolean needAdjustInsets() {
        return false;
    }

    /** Name under which the last chosen tab is kept. */
    public String getTabGroup() {
        return getActivity().getClass().getName();
    }

    public boolean enableSlidingMenu() {
        return false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (needAdjustInsets()) {
            getTabHost().setFitsSystemWindows(true);
        }
        if (!isTabOnTop()) {
            // The tabs move after their content, to the bottom of the tab host's column.
            View tabs = getTabHost().getTabWidget();
            ViewGroup column = (ViewGroup) tabs.getParent();
            column.removeView(tabs);
            column.addView(tabs);
        }
        createAllTabs();
        if (enableTabSwitch()) {
            String lastTab = lastTabs().getString(getTabGroup(), null);
            if (lastTab != null) {
                getTabHost().setCurrentTabByTag(lastTab);
            }
        }
        getTabHost().setOnTabChangedListener(this);
        if (enableSlidingMenu() && !ActivityHelper.me().noSlidingMenu()) {
            mSlidingmenu = new SlidingMenu(createMenuView());
            getActivity().addContentView(mSlidingmenu.mMenu, new FrameLayout.LayoutParams(
                    getResources().getDisplayMetrics().widthPixels * 3 / 4,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        }
    }

    private SharedPreferences lastTabs() {
        return getActivity().getSharedPreferences(PREFS_LAST_TAB, Context.MODE_PRIVATE);
    }

    @Override
    public void onTabChanged(String tabId) {
        if (enableTabSwitch()) {
            lastTabs().edit().putString(getTabGroup(), tabId).apply();
        }
    }

    private View createMenuView() {
        LinearLayout menu = new LinearLayout(getActivity());
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        menu.setClickable(true);
        addMenuItem(menu, R.string.setting, ActivityHelper.me().getSettingActivityClass());
        addMenuItem(menu, R.string.find_lost_files, ActivityHelper.me().getFindLostFilesActivityClass());
        addMenuItem(menu, R.string.help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.me().showHelp(getActivity());
            }
        });
        if (isShowLicenseOnSideMenu()) {
            addMenuItem(menu, R.string.license_title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.license_title)
                            .setMessage(R.string.license_content)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            });
        }
        return menu;
    }

    /** Whether the side menu has an entry showing the licence. */
    protected boolean isShowLicenseOnSideMenu() {
        return false;
    }

    private void addMenuItem(LinearLayout menu, int titleRes, final Class<?> target) {
        addMenuItem(menu, titleRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(target);
            }
        });
    }

    /** An entry of the side menu: tapping it closes the menu, then runs the action. */
    private void addMenuItem(LinearLayout menu, int titleRes, final View.OnClickListener action) {
        VC.titleTextView(getActivity(), menu).text(getString(titleRes)).paddingHorizontal(16)
                .paddingVertical(14).clickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSlidingmenu.toggle(false);
                        action.onClick(v);
                    }
                });
        VC.seperatorViewNoMargin(getActivity(), menu);
    }

    @Override
    public void onBackPressed() {
        if (mSlidingmenu != null && mSlidingmenu.isShowing()) {
            mSlidingmenu.toggle(true);
            return;
        }
        onBack();
    }

    /** What back does once the side menu is closed. */
    protected void onBack() {
        super.onBackPressed();
    }

    @Override
    public void onEventBackgroundThread(FileModifiedEvent event) {
        super.onEventBackgroundThread(event);
        if (enableTabUpdate()) {
            onFileModified();
        }
    }

    /** Called on a background thread when files changed; subclasses refresh what they show. */
    protected void onFileModified() {
    }

    public void onEventMainThread(ToggleSlidingMenuEvent event) {
        if (mSlidingmenu != null) {
            mSlidingmenu.toggle(event.animate);
        }
    }

    /** A side menu view laid over the start of the screen, shown and hidden by toggle(). */
    public static class SlidingMenu {
        private final View mMenu;

        public SlidingMenu(View menu) {
            mMenu = menu;
            mMenu.setVisibility(View.GONE);
        }

        public boolean isShowing() {
            return mMenu.getVisibility() == View.VISIBLE;
        }

        public void toggle(boolean animate) {
            final boolean show = !isShowing();
            mMenu.animate().cancel();
            if (!animate) {
                mMenu.setTranslationX(0);
                mMenu.setVisibility(show ? View.VISIBLE : View.GONE);
                return;
            }
            int width = mMenu.getWidth();
            if (show) {
                mMenu.setTranslationX(-width);
                mMenu.setVisibility(View.VISIBLE);
                mMenu.animate().translationX(0);
            } else {
                mMenu.animate().translationX(-width).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mMenu.setVisibility(View.GONE);
                        mMenu.setTranslationX(0);
                    }
                });
            }
        }
    }
}
