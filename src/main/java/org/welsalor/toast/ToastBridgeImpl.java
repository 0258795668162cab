// A stand-in for the toast bridge: shows a plain Android Toast.
package org.welsalor.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastBridgeImpl {
    public void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
