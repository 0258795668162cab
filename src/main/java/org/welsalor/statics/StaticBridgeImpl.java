// A stand-in for the statistics bridge: events go to the Android log instead of a statistics service.
package org.welsalor.statics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StaticBridgeImpl {
    public void onEvent(Context context, String event, Map<String, String> params) {
        Log.i("Statistics", event + (params == null ? "" : " " + params));
    }
}
