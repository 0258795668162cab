package org.welsalor.base.activity.base;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;

import de.greenrobot.event.EventBus;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.event.BaseEvent;
import org.welsalor.base.event.DismissProgressEvent;
import org.welsalor.base.event.FileModifiedEvent;
import org.welsalor.base.event.ShowProgressEvent;
import org.welsalor.base.event.ToastEvent;
import org.welsalor.base.viewbuilder.VB;

/**
 * The behaviour of one screen, kept apart from its Activity. The hosting activity creates it with
 * new X(activity) and forwards its lifecycle, menus, dialogs, results and back key to it. The
 * wrapper is subscribed to the EventBus from onCreate to onDestroy.
 */
public class ActivityWrapper {
    private static final int REQUEST_MANAGE_STORAGE = 0x1e1;
    private static Context sAppContext;

    protected final Activity mActivity;
    /** Main-thread handler; messages go to handleMsg(). */
    protected final Handler mHandler;
    /** List position the context menu was opened on. */
    protected int mCurrentSelectPos = -1;
    /** The extras of the intent that opened the screen. */
    protected Bundle myBundle;

    private final GestureDetector mGestureDetector;
    private boolean mCanFlip = true;
    private boolean mResumed;
    private ProgressDialog mProgressDialog;
    private volatile boolean mRefreshRequired = true;
    private int mContextMenuSize;

    /** The result of a password request: whether the password was right or a new one was set. */
    public interface PasswordCallback {
        void onResult(boolean result);
    }

    /** A view found by findView(int), with chainable visibility and click setters. */
    public static class ViewFinder {
        private final View mView;

        public ViewFinder(View view) {
            mView = view;
        }

        public ViewFinder show() {
            return setVisibility(View.VISIBLE);
        }

        public ViewFinder hide() {
            return setVisibility(View.GONE);
        }

        public ViewFinder setVisibility(int visibility) {
            mView.setVisibility(visibility);
            return this;
        }

        public ViewFinder setOnClickListener(View.OnClickListener listener) {
            mView.setOnClickListener(listener);
            return this;
        }
    }

    public ActivityWrapper(Activity activity) {
        mActivity = activity;
        sAppContext = activity.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };
        mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return e1 != null && velocityX > 0
                        && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())
                        && onFlingRight(velocityX);
            }
        });
    }

    public static void toastShort(int resId) {
        Toast.makeText(sAppContext, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(int resId) {
        Toast.makeText(sAppContext, resId, Toast.LENGTH_LONG).show();
    }

    public Activity getActivity() {
        return mActivity;
    }

    /** Dialogs and popups of a screen inside a tab are shown by the tab activity. */
    private Activity windowActivity() {
        return ActivityCommons.windowActivity(mActivity);
    }

    public Context getApplicationContext() {
        return mActivity.getApplicationContext();
    }

    public Resources getResources() {
        return mActivity.getResources();
    }

    public Intent getIntent() {
        return mActivity.getIntent();
    }

    /** The intent's extras, or an empty bundle when it has none. */
    public Bundle bundle() {
        Bundle extras = getIntent().getExtras();
        return extras != null ? extras : new Bundle();
    }

    public String getString(int resId) {
        return mActivity.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return mActivity.getString(resId, formatArgs);
    }

    public View findViewById(int id) {
        return mActivity.findViewById(id);
    }

    public TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

    public ViewFinder findView(int id) {
        return new ViewFinder(findViewById(id));
    }

    public VB view(int id) {
        return new VB(findViewById(id));
    }

    public void startActivity(Class<?> activityClass) {
        mActivity.startActivity(new Intent(mActivity, activityClass));
    }

    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public void startManagingCursor(Cursor cursor) {
        mActivity.startManagingCursor(cursor);
    }

    public void finish() {
        mActivity.finish();
    }

    public boolean isMainPoint() {
        if (mActivity instanceof BaseActivity) {
            return ((BaseActivity) mActivity).isMainPoint();
        }
        return getIntent().getBooleanExtra("_main_point_", false);
    }

    public boolean isEntryPoint() {
        return mActivity instanceof BaseActivity && ((BaseActivity) mActivity).isEntryPoint();
    }

    public void startAsyncTask(ActivityCommons.AsyncTaskHandler handler) {
        ActivityCommons.startAsyncTask(mActivity, handler);
    }

    public void startAsyncTask(boolean showProgress, ActivityCommons.AsyncTaskHandler handler) {
        ActivityCommons.startAsyncTask(mActivity, showProgress, handler);
    }

    public void showYesNoDialog(String message, DialogInterface.OnClickListener yesListener) {
        ActivityHelper.me().showYesNoDialog(windowActivity(), message, yesListener);
    }

    /**
     * Shows a message with one action button; the listener runs when the action is tapped.
     */
    public void showMessage(int messageId, int actionId, final View.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(windowActivity()).setMessage(messageId)
                .setPositiveButton(actionId, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
    }

    /** Whether this screen is still there to handle a posted event. */
    public boolean checkEvent(BaseEvent event) {
        return event != null && !mActivity.isFinishing();
    }

    protected boolean handleMsg(Message msg) {
        return false;
    }

    // ---- lifecycle, forwarded by the hosting activity ----

    /** Runs before the activity's own onCreate, while window features can still be requested. */
    public void onPreCreate(Bundle savedInstanceState) {
        if (isDialogStyle()) {
            mActivity.setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
        }
        if (!hasTitleBar()) {
            mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (isOrientationFixed()) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Whether the window keeps its title bar. */
    protected boolean hasTitleBar() {
        return true;
    }

    /** Whether the screen stays in portrait. */
    public boolean isOrientationFixed() {
        return true;
    }

    public void setTitleVisible(boolean visible) {
        ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            if (visible) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreate(Bundle savedInstanceState) {
        myBundle = bundle();
        EventBus.getDefault().register(this);
    }

    /**
     * An entry screen asks for the licence until it has been agreed to (Google Play builds skip
     * it); agreeing calls onAgreeLicense(), refusing closes the screen.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        if (isEntryPoint() && !ActivityHelper.me().forGooglePlay()
                && !Config.me().getLocalBoolean("setting_license_agree")) {
            new AlertDialog.Builder(windowActivity()).setTitle(R.string.license_title)
                    .setMessage(R.string.license_content).setCancelable(false)
                    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onAgreeLicense();
                        }
                    })
                    .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * Starts the screen's initialisation. The app's own start-up already ran in the Application
     * and the bridges have nothing more to set up, so it is done once the activity's creation is
     * over: onInitDone() then runs on the main thread.
     */
    public void startInit() {
        mHandler.post(this::onInitDone);
    }

    /**
     * Called on the main thread when the initialisation started by startInit() is done.
     */
    protected void onInitDone() {
    }

    public void onStart() {
    }

    /** The first refresh, and one requested while the screen was not showing, run here. */
    public void onResume() {
        mResumed = true;
        if (mRefreshRequired) {
            refresh();
        }
    }

    public void onPause() {
        mResumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MANAGE_STORAGE) {
            onGetManageStoragePermissionResult(hasManageStoragePermission());
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_MANAGE_STORAGE) {
            onGetManageStoragePermissionResult(hasManageStoragePermission());
        }
    }

    /**
     * Back in a tab goes to the tab activity, unless ignoreBack(); otherwise the screen closes.
     */
    public void onBackPressed() {
        if (mActivity.getParent() != null && !ignoreBack()) {
            mActivity.getParent().onBackPressed();
        } else {
            finish();
        }
    }

    /** Whether back is handled by this screen itself rather than passed to its tab activity. */
    protected boolean ignoreBack() {
        return false;
    }

    /** Files changed somewhere: the screen is refreshed on its next resume, or now if showing. */
    public void onEventBackgroundThread(FileModifiedEvent event) {
        requireRefresh();
    }

    /** The showing screen shows the wait dialog until a DismissProgressEvent. */
    public void onEventMainThread(ShowProgressEvent event) {
        if (mResumed && mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(windowActivity(), null, getString(R.string.waiting), true, false);
        }
    }

    /** The showing screen toasts the message. */
    public void onEventMainThread(ToastEvent event) {
        if (mResumed) {
            Toast.makeText(mActivity, event.msgId != -1 ? getString(event.msgId) : event.msg,
                    event.longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(DismissProgressEvent event) {
        dismissProgressDialog();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /** Rebuilds what the screen shows; subclasses fill it in and call super last. */
    public void refresh() {
        mRefreshRequired = false;
    }

    /** Asks for refresh() on the main thread: now when the screen is showing, else on resume. */
    public void requireRefresh() {
        mRefreshRequired = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResumed && mRefreshRequired) {
                    refresh();
                }
            }
        });
    }

    // ---- gestures ----

    /** Fed with every touch event of the screen, to detect flings. */
    public void onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
    }

    /**
     * A fling to the right closes a screen that supports it (isCanFlip) while flipping is on
     * (setCanFlip). Returns whether the fling was used.
     */
    public boolean onFlingRight(float velocity) {
        if (isCanFlip() && mCanFlip) {
            onBackPressed();
            return true;
        }
        return false;
    }

    public boolean isCanFlip() {
        return false;
    }

    public void setCanFlip(boolean canFlip) {
        mCanFlip = canFlip;
    }

    // ---- hooks of the screens ----

    /** A screen shown as a dialog. */
    protected boolean isDialogStyle() {
        return false;
    }

    /** Whether the screen keeps the default look; nothing in this build reads it. */
    protected boolean isDefaultTheme() {
        return true;
    }

    /** Whether the screen is exempt from being restarted; nothing in this build restarts screens. */
    protected boolean ignoreRestart() {
        return false;
    }

    /** Whether the screen offers the quick entry; this build has no quick entry. */
    public boolean enableQuickEntry() {
        return true;
    }

    /** Ad slot of the screen, null for none; the ads stand-in never serves one. */
    protected String getAdsPosition() {
        return null;
    }

    public void onActionBarItemClicked(int id) {
    }

    /** The licence was agreed to: it is remembered. */
    protected void onAgreeLicense() {
        Config.me().putLocalBoolean("setting_license_agree", true);
    }

    // ---- storage permission ----

    /**
     * Asks for access to all files (Android 11+) or for the storage permission, then reports the
     * answer to onGetManageStoragePermissionResult().
     */
    public void requestManageStoragePermission() {
        if (hasManageStoragePermission()) {
            onGetManageStoragePermissionResult(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                mActivity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + mActivity.getPackageName())), REQUEST_MANAGE_STORAGE);
            } catch (ActivityNotFoundException e) {
                mActivity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
                        REQUEST_MANAGE_STORAGE);
            }
        } else {
            mActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_MANAGE_STORAGE);
        }
    }

    private boolean hasManageStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    protected void onGetManageStoragePermissionResult(boolean isPermanent) {
    }

    // ---- password ----

    public void requestInputPassword(boolean login, PasswordCallback callback) {
        requestInputPassword(login, false, callback);
    }

    /**
     * Asks for the password stored in Config and reports whether it was right; with login, a
     * right password logs in. Without force, nothing is asked while logged in. With no password
     * set there is nothing to check. Cancelling reports false.
     */
    public void requestInputPassword(final boolean login, boolean force, final PasswordCallback callback) {
        if (!Config.me().isPasswordSet() || (!force && Config.me().isLogin())) {
            onPasswordRight(login, callback);
            return;
        }
        askPassword(R.string.input_password, new PasswordCallbackInput() {
            @Override
            public void onInput(String password) {
                Config config = Config.me();
                if (password.equals(config.getPasswordType() == 1 ? config.getPatternPassword() : config.getPassword())) {
                    onPasswordRight(login, callback);
                } else {
                    toastShort(R.string.wrong_password);
                    callback.onResult(false);
                }
            }
        }, callback);
    }

    private void onPasswordRight(boolean login, PasswordCallback callback) {
        if (login) {
            Config.me().setLogin(true);
        }
        callback.onResult(true);
    }

    public void requestSetPassword(PasswordCallback callback) {
        requestSetPassword(false, callback);
    }

    /**
     * Asks for a new password twice and stores it in Config; with login, setting it logs in. An
     * empty or unconfirmed password, or one that is not a number where isPasswordNumber(), is asked
     * for again; cancelling reports false.
     */
    public void requestSetPassword(final boolean login, final PasswordCallback callback) {
        askPassword(R.string.set_password, new PasswordCallbackInput() {
            @Override
            public void onInput(final String password) {
                if (password.length() == 0 || (isPasswordNumber() && !password.matches("[0-9]+"))) {
                    toastShort(R.string.password_empty);
                    requestSetPassword(login, callback);
                    return;
                }
                askPassword(R.string.confirm_password, new PasswordCallbackInput() {
                    @Override
                    public void onInput(String confirmed) {
                        if (!confirmed.equals(password)) {
                            toastShort(R.string.password_not_match);
                            requestSetPassword(login, callback);
                            return;
                        }
                        Config.me().setPassword(password);
                        onPasswordRight(login, callback);
                    }
                }, callback);
            }
        }, callback);
    }

    /** Whether the password is a number, as the calculator build's is (typed on its keys). */
    protected boolean isPasswordNumber() {
        return false;
    }

    private interface PasswordCallbackInput {
        void onInput(String password);
    }

    private void askPassword(int titleId, final PasswordCallbackInput input, final PasswordCallback callback) {
        final EditText edit = new EditText(windowActivity());
        edit.setInputType(isPasswordNumber() ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edit.setSingleLine();
        AlertDialog.Builder builder = new AlertDialog.Builder(windowActivity()).setTitle(titleId).setView(edit);
        // Asking for the stored password offers the app's forgotten-password screen, if it has one.
        final Class<?> reset = ActivityHelper.me().getResetPasswordActivityClass();
        if (titleId == R.string.input_password && reset != null) {
            builder.setNeutralButton(R.string.forget_password, (dialog, which) -> {
                callback.onResult(false);
                startActivity(reset);
            });
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        input.onInput(edit.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onResult(false);
                    }
                }).show();
    }

    // ---- menus and dialogs ----

    /** The list whose rows get the context menu; by default the view with id android.R.id.list. */
    protected AbsListView getListView() {
        return (AbsListView) findViewById(android.R.id.list);
    }

    /** A long press on a row of getListView() shows the context menu. */
    public void registerListViewContextMenu() {
        registerContextMenu(getListView());
    }

    public void registerListViewContextMenu(GridView gridView) {
        registerContextMenu(gridView);
    }

    private void registerContextMenu(AbsListView list) {
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Droppy finds the window through the anchor's context; a row inflated from the
                // application context has none, so the menu is anchored to the list then.
                return showContextMenu(view.getContext() instanceof Activity ? view : parent, position);
            }
        });
    }

    /**
     * Android's context menu of getListView() (registerForContextMenu) is replaced by the popup
     * menu built by onCreateContextMenu(Builder, int).
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v == getListView() && menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            showContextMenu(info.targetView, info.position);
        }
    }

    private boolean showContextMenu(View anchor, int position) {
        mCurrentSelectPos = position;
        mContextMenuSize = 0;
        DroppyMenuPopup.Builder builder = contextMenuBuilder(anchor);
        if (!onCreateContextMenu(builder, position) || mContextMenuSize == 0) {
            return false;
        }
        showContextMenu(builder);
        return true;
    }

    /**
     * Adds the items of the context menu of the row at this position; returns whether to show it.
     */
    protected boolean onCreateContextMenu(DroppyMenuPopup.Builder builder, int position) {
        return mContextMenuSize > 0;
    }

    public DroppyMenuPopup.Builder contextMenuBuilder(View anchor) {
        // Droppy would also open the menu on a tap of the anchor, taking the tap from the row.
        return new DroppyMenuPopup.Builder(windowActivity(), anchor).triggerOnAnchorClick(false);
    }

    public void addContextMenu(DroppyMenuPopup.Builder builder, int menuId, int iconId, int titleId) {
        builder.addMenuItem(new DroppyMenuItem(getString(titleId), iconId).setId(menuId));
        mContextMenuSize++;
    }

    public void showContextMenu(DroppyMenuPopup.Builder builder) {
        builder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                onClickContextMenu(id);
            }
        }).setOnDismissCallback(new DroppyMenuPopup.OnDismissCallback() {
            @Override
            public void call() {
                onContextMenuDismissed();
            }
        }).build().show();
    }

    /** A context menu item was chosen; mCurrentSelectPos is the row. */
    protected void onClickContextMenu(int menuId) {
    }

    protected void onContextMenuDismissed() {
    }

    /** Returns whether the item was handled. */
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    /** Returns whether the options menu is shown. */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /** Returns whether the item was handled. */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /** The dialog for showDialog(id, args), or null when this screen has none with that id. */
    public Dialog onCreateDialog(int id, Bundle args) {
        return null;
    }

    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    }
}
