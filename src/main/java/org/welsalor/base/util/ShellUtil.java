package org.welsalor.base.util;

import android.util.Log;

import java.io.DataOutputStream;

public class ShellUtil {
    /**
     * Runs cmd in a root shell ("su") and waits for it to end, so callers can look at the result
     * on disk right after. Without root the failure is only logged.
     */
    public static void runRootCmd(String cmd) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.write((cmd + "\nexit\n").getBytes("UTF-8"));
            os.flush();
            os.close();
            process.waitFor();
        } catch (Exception e) {
            Log.e("ShellUtil", "root command failed: " + e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
