package org.welsalor.base.offer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.activity.common.UserGetVipActivity;

/**
 * Gates a paid action: VIP users always go on; others spend free uses of the action (granted by
 * Config.initFreeCount) while some are left. With none left the action is refused and the user is
 * offered the VIP screen.
 */
public class NeedOffersManager {
    public static class Params {
        public final int titleId;
        public final String freeCountName;
        public final boolean useFreeCount;

        /**
         * titleId names the action; freeCountName is the name its free uses were granted under;
         * useFreeCount lets those free uses pay for it.
         */
        public Params(int titleId, String freeCountName, boolean useFreeCount) {
            this.titleId = titleId;
            this.freeCountName = freeCountName;
            this.useFreeCount = useFreeCount;
        }
    }

    private final Params mParams;

    public NeedOffersManager(Params params) {
        mParams = params;
    }

    /**
     * Calls listener.onOffersGet() when the action may run, spending offers free uses if the user
     * is not VIP; otherwise shows why it was refused.
     */
    public void needOffers(final Activity activity, int offers, NeedOffersListener listener) {
        if (Config.me().isVipUser()) {
            listener.onOffersGet();
            return;
        }
        String key = Config.KEY_FREE_COUNT + mParams.freeCountName;
        int left = Config.me().getInt(key, 0);
        if (mParams.useFreeCount && left >= offers) {
            Config.me().putInt(key, left - offers);
            listener.onOffersGet();
            return;
        }
        new AlertDialog.Builder(activity).setTitle(mParams.titleId)
                .setMessage(R.string.no_free_count_left)
                .setPositiveButton(R.string.get_vip,
                        (dialog, which) -> activity.startActivity(new Intent(activity, UserGetVipActivity.class)))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
