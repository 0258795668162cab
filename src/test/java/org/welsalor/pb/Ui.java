package org.welsalor.pb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import org.welsalor.base.ActivityHelper;
import org.welsalor.pb.core.Borner;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on screen, for the tests. */
public final class Ui {
    private Ui() {
    }

    /**
     * What Android has and Robolectric lacks until told: the external storage volume and the
     * package of the app's uid; all-files access decided by the permission, as its app-op is at its
     * default mode until the user changes it. And a process of its own: a new EventBus, without the screens
     * earlier tests left registered on the static one.
     */
    public static void host() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The app is started again (a new process): the manifest's Application start, one launch more. */
    static void restartApp() {
        Borner.bornAll();
        ActivityHelper.me().onAppCreate(RuntimeEnvironment.getApplication());
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog alert() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog shows", dialog);
        return dialog;
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog that shows last. */
    public static void tap(int which) {
        alert().getButton(which).performClick();
        idle();
    }

    /** Types into the text field of the dialog that shows last and taps OK. */
    static void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = find(dialog.getWindow().getDecorView(), EditText.class);
        assertNotNull("the dialog has no text field", edit);
        edit.setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills the screen's text fields in order and taps its button. */
    static void fill(Activity activity, String... texts) {
        fill(activity.getWindow().getDecorView(), texts, new int[1]);
        find(activity.getWindow().getDecorView(), Button.class).performClick();
        idle();
    }

    private static void fill(View view, String[] texts, int[] next) {
        if (view instanceof EditText && next[0] < texts.length) {
            ((EditText) view).setText(texts[next[0]++]);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fill(((ViewGroup) view).getChildAt(i), texts, next);
            }
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user allows access to all files in the system settings. */
    static void grantAllFiles() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** Taps the shown text (a row, a menu item, a button) under root: the nearest clickable view holding it. */
    static void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no \"" + text + "\" on screen", view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static android.widget.TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets background work and the main looper run until done holds (at most 20 s). */
    static void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    /** Picks the item with this label in the list of the dialog that shows last. */
    static void choose(String label) {
        android.widget.ListView list = alert().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (label.contentEquals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no \"" + label + "\" in the list");
    }

    /** The screen that activity started last, checked to be of the given class. */
    static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A file with the text, its folders made. */
    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
