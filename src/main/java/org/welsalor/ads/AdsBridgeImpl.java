// A stand-in for the ads bridge: ads are not part of this build, so it never has an ad to show.
package org.welsalor.ads;

import android.app.Activity;

public class AdsBridgeImpl {
    public boolean canShowFullScreenAd(Activity activity) {
        return false;
    }
}
