package org.welsalor.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.common.ui.dialog.SelectDialog;
import com.okry.ppw.PointerPopupWindow;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import org.welsalor.ads.AdsBridgeImpl;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.ListActivityWrapper;
import org.welsalor.base.activity.common.AppIntroActivity;
import org.welsalor.base.activity.common.ChangePasswordActivity;
import org.welsalor.base.activity.common.UserLoginActivity;
import org.welsalor.base.activity.common.SecurityQuestionActivity;
import org.welsalor.base.activity.others.BackupEditActivityWrapper;
import org.welsalor.base.activity.others.BackupListActivityWrapper;
import org.welsalor.base.dao.BaseDao;
import org.welsalor.base.event.FileModifiedEvent;
import org.welsalor.base.offer.NeedOffersManager;
import org.welsalor.base.other.AppIntro;
import org.welsalor.base.widget.dialog.ArraySelectDialogParam;
import org.welsalor.gdbase.core.GDBaseActivityHelper;
import org.welsalor.privacy.PrivacyBridgeImpl;
import org.welsalor.statics.StaticBridgeImpl;
import org.welsalor.toast.ToastBridgeImpl;

/**
 * The app's central helper: start-up, activity lifecycle hooks, dialogs, events, statistics and
 * the per-app answers (screens, switches) that the subclasses override.
 */
public class ActivityHelper {
    private static final String TAG = "ActivityHelper";

    /**
     * Set by the app's Borner; every subclass slot holds the same object.
     */
    protected static ActivityHelper instanceSuper;

    public static ActivityHelper me() {
        return instanceSuper;
    }

    protected Context mAppContext;
    protected final Handler mHandler = new Handler(Looper.getMainLooper(), this::handleMsg);
    protected final List<int[]> mAccountVipItems = new ArrayList<int[]>();
    protected final List<int[]> mAccountFreeItems = new ArrayList<int[]>();
    private final List<String[]> mHelpItems = new ArrayList<String[]>();
    private int mCurrentModule;
    private boolean mActivityCreated;
    private int mStartedActivities;

    private GDBaseActivityHelper mWrapper;
    private PrivacyBridgeImpl mPrivacyBridge;
    private ToastBridgeImpl mToastBridge;
    private StaticBridgeImpl mStaticBridge;
    private AdsBridgeImpl mAdsBridge;

    public interface LoginAware {
    }

    public interface OnSingleChoiceSelectedListener {
        void onSelected(int which, long id, String label);
    }

    public interface OnSingleTextInputListener {
        void onFinishInput(String text);
    }

    public interface Executor {
        void execute();
    }

    /**
     * Holds while the work keyed by name has not run on this device yet.
     */
    public static class Condition {
        private final String mName;

        public Condition(String name) {
            mName = name;
        }

        boolean isMet() {
            return !Config.me().getLocalBoolean(mName);
        }

        void setDone() {
            Config.me().putLocalBoolean(mName, true);
        }
    }

    public void setWrapper(GDBaseActivityHelper wrapper) {
        mWrapper = wrapper;
    }

    public void setPrivacyBridge(PrivacyBridgeImpl bridge) {
        mPrivacyBridge = bridge;
    }

    public void setToastBridge(ToastBridgeImpl bridge) {
        mToastBridge = bridge;
    }

    public void setStaticBridge(StaticBridgeImpl bridge) {
        mStaticBridge = bridge;
    }

    public void setAdsBridge(AdsBridgeImpl bridge) {
        mAdsBridge = bridge;
    }

    public Context ctx() {
        return mAppContext;
    }

    /**
     * Called from Application.onCreate after the Borner has set the singletons. Subclasses call
     * super first: the context, settings and database are ready when it returns.
     */
    public void onAppCreate(Context context) {
        mAppContext = context.getApplicationContext();
        Config.me().init(mAppContext);
        BaseDao.init(mAppContext);
        initHelpList();
        initVipAccountItems();
        initFreeAccountItems();
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new LifecycleWatcher());
        }
        // Runs once the subclasses' onAppCreate has returned too.
        mHandler.post(this::onAppLoaded);
    }

    public void onAppLoaded() {
    }

    /**
     * Called for every created activity; isFirstLoad is true for the first one of this process.
     */
    public void onCreate(Activity activity, boolean isFirstLoad, String tag) {
        Log.d(TAG, "created " + tag + (isFirstLoad ? " (first)" : ""));
    }

    /**
     * Called when a screen that is the app's main point has been created.
     */
    public void onMainActivityLoaded() {
    }

    /**
     * Called when a screen comes to the front. With privacy on and a password set, a logged-out
     * screen that is not LoginAware asks for the password, logging in; a wrong one or Cancel
     * closes it. A tab's screen is part of its tab activity's, which asks. The disguised builds
     * override this.
     */
    public void checkLogin(Context context) {
        if (context instanceof Activity && !(context instanceof LoginAware) && ((Activity) context).getParent() == null
                && Config.me().enablePrivacy() && Config.me().isPasswordSet() && !Config.me().isLogin()) {
            final Activity activity = (Activity) context;
            new ActivityWrapper(activity).requestInputPassword(true, right -> {
                if (!right) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Called when the last visible screen of the app has stopped.
     */
    protected void toBackground() {
        Log.d(TAG, "app in background");
    }

    /**
     * To be called after every write to the app's database; writes made while Config ignores data
     * modifications (bulk loads) are not passed on.
     */
    public void notifyDataModified() {
        if (!Config.me().isIgnoreDataModify()) {
            onAfterDataModified();
        }
    }

    /**
     * Called after the user's data in the database changed.
     */
    protected void onAfterDataModified() {
    }

    /**
     * Tells the screens that their data changed and they should refresh.
     */
    public void requireRefresh() {
        postEvent(new FileModifiedEvent());
    }

    protected boolean handleMsg(Message msg) {
        return false;
    }

    public void execUnderCondition(Executor executor, Condition condition) {
        if (condition.isMet()) {
            executor.execute();
            condition.setDone();
        }
    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void logEvent(String event) {
        logEvent(event, null, null);
    }

    public void logEvent(String event, String key, String value) {
        Log.d(TAG, "event " + event + (key == null ? "" : " " + key + "=" + value));
        if (enableUMeng() && mStaticBridge != null) {
            Map<String, String> params = new HashMap<String, String>();
            if (key != null) {
                params.put(key, value);
            }
            mStaticBridge.onEvent(mAppContext, event, params);
        }
    }

    /**
     * A screen that shows the full screen or splash ad and goes on when it is closed.
     */
    public interface FullScreenAdListener {
        void onAdDismissed();
    }

    public interface SplashAdListener {
        void onAdDismissed();
    }

    public boolean canShowFullScreenAd(Activity activity) {
        return mAdsBridge.canShowFullScreenAd(activity);
    }

    /**
     * The ads bridge has no ad to show, so the ad counts as closed at once and a listening
     * activity goes on.
     */
    public void showFullScreenAd(Activity activity) {
        if (activity instanceof FullScreenAdListener) {
            ((FullScreenAdListener) activity).onAdDismissed();
        }
    }

    public Class<?> getLoginActivityClass() {
        return UserLoginActivity.class;
    }

    public void toastShort(int resId) {
        mToastBridge.show(mAppContext, mAppContext.getText(resId), Toast.LENGTH_SHORT);
    }

    /**
     * Logs the failure and tells the user; safe to call from any thread.
     */
    public void handleError(Class<?> source, final Exception e) {
        Log.e(source.getSimpleName(), "error", e);
        mHandler.post(() -> mToastBridge.show(mAppContext, String.valueOf(e.getLocalizedMessage()), Toast.LENGTH_LONG));
    }

    public NeedOffersManager createNeedOffersManager(NeedOffersManager.Params params) {
        return new NeedOffersManager(params);
    }

    public String translateFileName(String path) {
        return new File(path).getName();
    }

    public void setCurrentModule(int module) {
        mCurrentModule = module;
    }

    protected void initHelpList() {
    }

    protected void addTextHelpItem(String title, String content) {
        mHelpItems.add(new String[]{title, content});
    }

    /** Shows the help texts added in initHelpList, each title above its text. */
    public void showHelp(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (String[] item : mHelpItems) {
            text.append(item[0]).append('\n').append(item[1]).append("\n\n");
        }
        new AlertDialog.Builder(activity).setTitle(R.string.help)
                .setMessage(text.toString().trim()).setPositiveButton(android.R.string.ok, null).show();
    }

    protected void initVipAccountItems() {
    }

    protected void initFreeAccountItems() {
    }

    protected void addAccountItem(List<int[]> items, int iconId, int titleId, int descId) {
        items.add(new int[]{iconId, titleId, descId});
    }

    // Dialogs

    public void showAlertDialog(Activity activity, String message) {
        showAlertDialog(activity, message, null);
    }

    public void showAlertDialog(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener).show();
    }

    public void showAlertDialog(Activity activity, String message, int okId, int cancelId,
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(activity, null, message, okId, cancelId, okListener, cancelListener);
    }

    public void showAlertDialog(Activity activity, String title, String message, int okId, int cancelId,
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(okId, okListener)
                .setNegativeButton(cancelId, cancelListener).show();
    }

    public void showYesNoDialog(Activity activity, String message, DialogInterface.OnClickListener yesListener) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.yes, yesListener)
                .setNegativeButton(android.R.string.no, null).show();
    }

    public void showItemsDialog(Activity activity, String title, int itemsId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle(title).setItems(itemsId, listener).show();
    }

    /**
     * Lists the cursor's rows by their label column and checks the row whose id is selectedId.
     * The cursor is closed with the dialog only when closeCursor is set.
     */
    public void showSingleChoiceDialog(Activity activity, String title, int iconId, final Cursor cursor,
            final int idColumn, long selectedId, final int labelColumn,
            final OnSingleChoiceSelectedListener listener, boolean closeCursor) {
        // The labels are copied out: Android's cursor list needs an "_id" column, which the
        // callers' cursors may lack.
        int checked = -1;
        String[] labels = new String[cursor.getCount()];
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            labels[cursor.getPosition()] = cursor.getString(labelColumn);
            if (cursor.getLong(idColumn) == selectedId) {
                checked = cursor.getPosition();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title)
                .setSingleChoiceItems(labels, checked,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cursor.moveToPosition(which);
                                long id = cursor.getLong(idColumn);
                                String label = cursor.getString(labelColumn);
                                dialog.dismiss();
                                listener.onSelected(which, id, label);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null);
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        if (closeCursor) {
            builder.setOnDismissListener(dialog -> cursor.close());
        }
        builder.show();
    }

    public void showSingleChoiceDialog(ArraySelectDialogParam param) {
        new SelectDialog.Builder(param.context).setList(param.items).setSelect(param.selected)
                .setListener(param.selectListener).setTitle(param.title)
                .setConfirm(param.okBtnLabel).setCancel(param.cancelBtnLabel).show();
    }

    public void showSingleTextInputDialog(Activity activity, String title, String text,
            final OnSingleTextInputListener listener) {
        final EditText input = new EditText(activity);
        input.setSingleLine();
        if (text != null) {
            input.setText(text);
            input.setSelection(text.length());
        }
        new AlertDialog.Builder(activity).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onFinishInput(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void showHelpDialog(Activity activity, String title, String content, OnDismissListener dismissListener,
            int gravity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        layout.addView(titleView);
        TextView contentView = new TextView(activity);
        contentView.setText(content);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(0, padding / 2, 0, 0);
        layout.addView(contentView);
        DialogPlus.newDialog(activity).setContentHolder(new ViewHolder(layout)).setGravity(gravity)
                .setCancelable(true).setOnDismissListener(dismissListener).create().show();
    }

    public void showHelpDialogBottom(Activity activity, String title, String content) {
        showHelpDialog(activity, title, content, null, Gravity.BOTTOM);
    }

    public PointerPopupWindow createPopupTips(Activity activity, String tips) {
        PointerPopupWindow window = new PointerPopupWindow(activity,
                activity.getResources().getDisplayMetrics().widthPixels * 4 / 5);
        TextView text = new TextView(activity);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextColor(Color.WHITE);
        text.setText(tips);
        text.setOnClickListener(v -> window.dismiss());
        window.setContentView(text);
        return window;
    }

    // Per-app answers; the app's subclasses override the ones that differ.

    public boolean enableAppX() {
        return false;
    }

    public boolean enableDebug() {
        return false;
    }

    public boolean enableMzTrialMode() {
        return false;
    }

    public boolean enableSync() {
        return false;
    }

    public boolean enableTest() {
        return false;
    }

    public boolean enableUMeng() {
        return false;
    }

    public boolean syncAfterLogin() {
        return false;
    }

    public boolean isEnableBookmark() {
        return true;
    }

    public boolean isFullScreenMode() {
        return false;
    }

    public boolean isPersonalMode() {
        return false;
    }

    public boolean noSlidingMenu() {
        return false;
    }

    /**
     * Store builds name their store in the PB_VERSION meta-data of the manifest.
     */
    public boolean forGooglePlay() {
        return "GooglePlay".equalsIgnoreCase(Config.me().getMeta("PB_VERSION"));
    }

    public int getDefaultAwardOffers() {
        return 0;
    }

    public int getGILDrawable() {
        return 0;
    }

    public String getModuleTag() {
        return null;
    }

    public String getIcpNo() {
        return null;
    }

    public String getDefaultAppServer() {
        return null;
    }

    /**
     * The push service's registration token for this device. This build links no push service,
     * so there is none and requests go without it.
     */
    public String getPushToken(Context context) {
        return null;
    }

    public String getFileCategoryTableName() {
        return "t_category";
    }

    /**
     * Tables with no natural key of their own are matched by their sync columns only.
     */
    public String getSyncTableUniqueColumn(String tableName) {
        return null;
    }

    public AppIntro getAppIntro() {
        return null;
    }

    protected PendingIntent needAlive(Context context) {
        return null;
    }

    public ActivityWrapper getConfigOthersActivityWrapper(Activity activity) {
        return null;
    }

    public ActivityWrapper createBackupEditWrapper(Activity activity) {
        return new BackupEditActivityWrapper(activity);
    }

    public ListActivityWrapper createBackupListWrapper(Activity activity) {
        return new BackupListActivityWrapper(activity);
    }

    // Screens: null means the app has no such screen.

    public Class<?> getAppIntroActivityClass() {
        return AppIntroActivity.class;
    }

    public Class<?> getChangePasswordActivityClass() {
        return ChangePasswordActivity.class;
    }

    public Class<?> getChangeSecurityQuestionActivityClass() {
        return SecurityQuestionActivity.class;
    }

    /** The forgotten-password screen the password dialog offers. */
    public Class<?> getResetPasswordActivityClass() {
        return null;
    }

    public Class<?> getHomeActivityClass() {
        return null;
    }

    public Class<?> getSettingActivityClass() {
        return null;
    }

    public Class<?> getCalculatorActivityClass() {
        return null;
    }

    public Class<?> getCalculatorTipsActivityClass() {
        return null;
    }

    public Class<?> getFakeGroupListActivityClass() {
        return null;
    }

    public Class<?> getFindLostFilesActivityClass() {
        return null;
    }

    public Class<?> getPrivateBrowserHomeActivityClass() {
        return null;
    }

    public Class<?> getPrivateFileGridActivityClass() {
        return null;
    }

    public Class<?> getPrivateFileHomeActivityClass() {
        return null;
    }

    public Class<?> getPrivateFileHomeTabActivityClass() {
        return null;
    }

    public Class<?> getBookReaderActivityClass() {
        return null;
    }

    public Class<?> getGifViewActivityClass() {
        return null;
    }

    public Class<?> getImageViewActivityClass() {
        return null;
    }

    public Class<?> getVideoPlayActivityClass() {
        return null;
    }

    /**
     * Drives the lifecycle hooks above from the activities of the app.
     */
    private class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            onCreate(activity, !mActivityCreated, activity.getClass().getSimpleName());
            mActivityCreated = true;
            if (isMainPoint(activity)) {
                onMainActivityLoaded();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStartedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            checkLogin(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--mStartedActivities == 0 && !activity.isChangingConfigurations()) {
                toBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        /**
         * The app's base activities answer isMainPoint(); other activities never are.
         */
        private boolean isMainPoint(Activity activity) {
            try {
                return (Boolean) activity.getClass().getMethod("isMainPoint").invoke(activity);
            } catch (Exception e) {
                return false;
            }
        }
    }
}
