/*
 * Shows the backup and restore settings screen: the activity hands BaseSettingsActivity a wrapper
 * whose addPreferences loads entries from the backup_preference XML resource, and whose
 * onPreCreate drops the network backup and restore entries when Config reports the network as
 * hidden.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;

import org.welsalor.base.R;
import org.welsalor.base.activity.others.SettingsWrapper;
import org.welsalor.base.Config;

public class BackupSettingsMainActivity extends BaseSettingsActivity {
    @Override
    protected SettingsWrapper createWrapper() {
        return new BackupPreferenceScreen(this);
    }

    class BackupPreferenceScreen extends SettingsWrapper {
        public BackupPreferenceScreen(Activity activity) {
            super(activity);
        }

        @Override
        protected void addPreferences() {
            getPreferenceActivity().addPreferencesFromResource(R.xml.backup_preference);
        }

        @Override
        public void onPreCreate(Bundle bundle) {
            super.onPreCreate(bundle);
            if (Config.me().isNetworkHidden()) {
                // Each key is looked up and removed separately, and the null checks let the screen
                // build without error when either entry is absent from the loaded preferences.
                Preference preference = getPreferenceActivity().findPreference("backup_network");
                if (preference != null) {
                    getPreferenceActivity().getPreferenceScreen().removePreference(preference);
                }
                preference = getPreferenceActivity().findPreference("restore_network");
                if (preference != null) {
                    getPreferenceActivity().getPreferenceScreen().removePreference(preference);
                }
            }
        }
    }
}
