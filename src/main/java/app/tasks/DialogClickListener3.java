/*
 * Handles a dialog button press in one of two ways, chosen by the constructor that built it. Mode
 * 0 starts a background task for a key and phone info. Mode 1 stores the chosen flash target in
 * preferences and reports whether one was chosen.
 */
package app.tasks;

import android.content.DialogInterface;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.PhoneInfo;
import w.Strings;
import p.Callback;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object first;
    public final Object second;
    public final Callback callback;

    /**
     * In mode 0, first and second hold the key and phone info, and the callback is the action
     * handed to the background task.
     */
    public DialogClickListener3(MainActivity activity, AccessKey first, PhoneInfo second, KeyDrawAction callback) {
        this.mode = 0;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.callback = callback;
    }

    public DialogClickListener3(String first, MainActivity activity, String second, Callback callback) {
        this.mode = 1;
        this.first = first;
        this.activity = activity;
        this.second = second;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                AccessKey key = (AccessKey) this.first;
                PhoneInfo info = (PhoneInfo) this.second;
                KeyDrawAction result = (KeyDrawAction) this.callback;
                // Runs on a new thread so the click, which arrives on the UI thread, returns at
                // once.
                new Thread(new MainTaskRunnable(this.activity, key, info, result, 4)).start();
                return;
            }
            default: {
                String dme = (String) this.first;
                String family = (String) this.second;
                // Remember the chosen flash target before reporting back
                if (dme != null) {
                    this.activity.getPrefs().edit().putString("flashFamily", family)
                            .putString("flashDme", Strings.trim(dme).toString()).commit();
                }
                // A null dme reports false and leaves the stored preferences untouched. Because
                // commit writes synchronously, the values are saved before the callback runs.
                this.callback.invoke(dme != null);
                return;
            }
        }
    }
}
