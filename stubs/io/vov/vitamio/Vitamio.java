// A stand-in for Vitamio's library loader: its MediaPlayer runs on Android's own, which needs no set-up.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    /** Vitamio unpacked native decoders first; Android's player is always ready. */
    public static boolean isInitialized(Context context) {
        return true;
    }
}
