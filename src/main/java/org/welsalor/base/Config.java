package org.welsalor.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.welsalor.base.dao.ConfigDao;
import org.welsalor.base.http.result.User;

/**
 * Process-wide settings, kept in the app's default SharedPreferences so they survive a restart.
 * born() of a subclass stores the single instance; init(Context) runs once at app start, before
 * BaseDao.init, which then loads the global config from the database (loadGlobalConfig).
 *
 * Every preference change is passed to onConfigChanged while notify is true. The "local" getters
 * and setters use the same store but never raise onConfigChanged. The global config is the set of
 * values subclasses put in writeToGlobalConfig; it is copied to the database (ConfigDao) whenever
 * it changes and handed back to readFromGlobalConfig at start.
 */
public class Config {
    protected static Config instanceSuper;

    private static final String KEY_LAUNCH_COUNT = "setting_launch_count";
    private static final String KEY_PASSWORD = "setting_password";
    private static final String KEY_PATTERN_PASSWORD = "setting_pattern_password";
    public static final String KEY_FREE_COUNT = "setting_free_count_";

    protected Context context;
    protected SharedPreferences preferences;
    /**
     * While false, preference changes are not reported to onConfigChanged.
     */
    protected boolean notify = true;

    private boolean mLogin;
    private boolean mHomeLaunched;
    private boolean mIgnoreDataModify;
    // The global config as last loaded or saved; null until loadGlobalConfig ran.
    private Map<String, Object> mGlobalConfig;
    // SharedPreferences keeps its listeners weakly, so this one is held here.
    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener =
            (prefs, key) -> {
                if (key != null) {
                    onConfigChanged(key, String.valueOf(prefs.getAll().get(key)));
                }
            };

    protected Config() {
    }

    public static Config me() {
        return instanceSuper;
    }

    public static Config getInstance() {
        return instanceSuper;
    }

    /**
     * Binds the config to the application and counts this start as one more launch.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        preferences.registerOnSharedPreferenceChangeListener(mPreferenceListener);
        putLocalInt(KEY_LAUNCH_COUNT, getLaunchCount() + 1);
        internalInit();
    }

    /**
     * Hands the global config stored in the database to readFromGlobalConfig, then stores the
     * current one if it differs; BaseDao.init calls it once the database is open.
     */
    public void loadGlobalConfig() {
        Map<String, Object> stored = ConfigDao.me().getAll();
        notify = false;
        readFromGlobalConfig(stored);
        notify = true;
        mGlobalConfig = stored;
        saveGlobalConfig();
    }

    /**
     * Hook for subclasses to load their fields once the preferences are available.
     */
    protected void internalInit() {
    }

    /**
     * Called for every changed preference while notify is true. Saves the global config when its
     * content changed (once it has been loaded from the database).
     */
    protected void onConfigChanged(String key, String value) {
        if (notify && mGlobalConfig != null) {
            saveGlobalConfig();
        }
    }

    private void saveGlobalConfig() {
        Map<String, Object> map = new HashMap<>();
        writeToGlobalConfig(map);
        if (!map.equals(mGlobalConfig)) {
            mGlobalConfig = map;
            ConfigDao.me().saveAll(map);
        }
    }

    /**
     * Subclasses put the values that belong to the global config into map.
     */
    protected void writeToGlobalConfig(Map<String, Object> map) {
    }

    /**
     * Subclasses take their values back from the stored global config.
     */
    protected void readFromGlobalConfig(Map<String, Object> map) {
    }

    public Context getAppContext() {
        return context;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public boolean getLocalBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putLocalBoolean(String key, boolean value) {
        notify = false;
        preferences.edit().putBoolean(key, value).commit();
        notify = true;
    }

    public void putLong(String key, long value) {
        putLocalLong(key, value);
    }

    public long getLocalLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLocalLong(String key, long value) {
        notify = false;
        preferences.edit().putLong(key, value).commit();
        notify = true;
    }

    private void putLocalInt(String key, int value) {
        notify = false;
        preferences.edit().putInt(key, value).commit();
        notify = true;
    }

    /**
     * Value of a <meta-data> entry of the application in the manifest, or null.
     */
    public String getMeta(String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Address of the app server: the "setting_app_server" setting, else the app's default.
     */
    public String getServerUrl() {
        return getString("setting_app_server", ActivityHelper.me().getDefaultAppServer());
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The user signed in to the app server. Sign-in is not part of this build, so there is none.
     */
    public User getCurrentUser() {
        return null;
    }

    public boolean isLoggedIn() {
        return getCurrentUser() != null;
    }

    public boolean isEnLanguage() {
        return "en".equals(Locale.getDefault().getLanguage());
    }

    public int getWindowWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getWindowHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The app's external cache directory, or its internal one when no external storage is there.
     */
    public File getCacheDir(Context ctx) {
        File dir = ctx.getExternalCacheDir();
        return dir != null ? dir : ctx.getCacheDir();
    }

    /**
     * Number of app starts so far, this one included.
     */
    public int getLaunchCount() {
        return preferences.getInt(KEY_LAUNCH_COUNT, 0);
    }

    public boolean isAppFirstTimeStart() {
        return getLaunchCount() == 1;
    }

    /**
     * Gives the feature name its count of free uses once, when they were never granted; later
     * calls leave the count as it stands.
     */
    public void initFreeCount(String name, int count) {
        if (!preferences.contains(KEY_FREE_COUNT + name)) {
            putLocalInt(KEY_FREE_COUNT + name, count);
        }
    }

    public boolean isFirstLaunchPending() {
        return getBoolean("setting_first_launch_pending", false);
    }

    public void setFirstLaunchPending(boolean firstLaunchPending) {
        putBoolean("setting_first_launch_pending", firstLaunchPending);
    }

    /**
     * In memory only: whether the home screen has been shown in this process.
     */
    public boolean isHomeLaunched() {
        return mHomeLaunched;
    }

    public void setHomeLaunched(boolean homeLaunched) {
        mHomeLaunched = homeLaunched;
    }

    /**
     * Login state of this session; kept in memory, so a new process starts logged out.
     */
    public boolean isLogin() {
        return mLogin;
    }

    public void setLogin(boolean login) {
        mLogin = login;
    }

    public String getPassword() {
        return getString(KEY_PASSWORD, null);
    }

    public void setPassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    public String getPatternPassword() {
        return getString(KEY_PATTERN_PASSWORD, null);
    }

    public void setPatternPassword(String password) {
        putString(KEY_PATTERN_PASSWORD, password);
    }

    /**
     * 1 for a pattern password, 0 for a plain one.
     */
    public int getPasswordType() {
        return TextUtils.isEmpty(getPatternPassword()) ? 0 : 1;
    }

    public boolean isPasswordSet() {
        return !TextUtils.isEmpty(getPassword()) || !TextUtils.isEmpty(getPatternPassword());
    }

    /**
     * The network features (server backups) are hidden in an app without server sync.
     */
    public boolean isNetworkHidden() {
        return !ActivityHelper.me().enableSync();
    }

    /**
     * Privacy on: the whole app asks for the password when opened.
     */
    public boolean enablePrivacy() {
        return getBoolean("setting_enable_privacy", false);
    }

    /**
     * The app as a whole was unlocked: privacy is on and the user logged in.
     */
    public boolean isPrivateMode() {
        return enablePrivacy() && isLogin();
    }

    /**
     * The billing stand-in's answer: unpaid. Nothing in the app writes it and a started free check
     * period does not count; only a test in this package may set it to stand for a paid user.
     */
    static boolean sPaid;

    /** Whether the user has paid for VIP, as the billing service says. */
    public boolean isVipUser() {
        return sPaid;
    }

    /**
     * While set (e.g. during a bulk load of records), data changes are not treated as user
     * modifications.
     */
    public void setIgnoreDataModify(boolean ignore) {
        mIgnoreDataModify = ignore;
    }

    public boolean isIgnoreDataModify() {
        return mIgnoreDataModify;
    }
}
