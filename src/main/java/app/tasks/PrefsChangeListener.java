/*
 * Listens for preference changes. When e.q_2.B0 holds for MainActivity.proPrefKeys and the changed
 * key, it posts ActivityTask2 with kind 28 to the activity's UI thread.
 */
package app.tasks;

import android.content.SharedPreferences;

import com.zalrelia.MainActivity;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final MainActivity activity;

    public PrefsChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (e.q_2.B0(MainActivity.proPrefKeys, key)) {
            MainActivity mainActivity = this.activity;
            mainActivity.runOnUiThread(new ActivityTask2(mainActivity, 28));
        }
    }
}
