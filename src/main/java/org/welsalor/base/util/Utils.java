package org.welsalor.base.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.facebook.drawee.view.SimpleDraweeView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    public static int dip2pix(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * uri is an image address such as "file:///sdcard/a.jpg"; the context goes to Fresco as the
     * caller context of the request.
     */
    public static void displayImage(Context context, Object uri, SimpleDraweeView view) {
        view.setImageURI(Uri.parse(String.valueOf(uri)), context);
    }

    /**
     * Logs msg as an error under the simple class name of the reporting object.
     */
    public static void error(Object reporter, String msg) {
        Log.e(reporter.getClass().getSimpleName(), String.valueOf(msg));
    }

    /**
     * True for a Chinese character (CJK unified ideographs).
     */
    public static boolean isHzChar(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
