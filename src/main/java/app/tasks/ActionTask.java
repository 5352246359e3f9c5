package app.tasks;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.AppConfig;

import java.io.File;

import kotlin.jvm.internal.Ref;

/**
 * The UI-thread step after a FlashTask network or copy step. Kind 0 shows the phones using the
 * key, 1 reports an imported file, 2 hands over a new payment code.
 */
public final class ActionTask implements Runnable {
    private final int kind;
    private final MainActivity activity;
    private final Object first;
    private final Object second;
    private final Object third;
    private final Object fourth;
    private final Object fifth;
    private final Object sixth;

    /** Kind 0: the reply of the phones request, shown in the key dialog. */
    public ActionTask(AlertDialog dialog, LinearLayout list, TextView status, MainActivity activity, AccessKey key,
                      Object reply, q.n_2 steps) {
        this(0, activity, dialog, list, status, key, reply, steps);
    }

    /** Kind 1: the copy of an imported file ended; error is null when it worked. */
    public ActionTask(AlertDialog dialog, MainActivity activity, String error, Ref.ObjectRef dest, String name, File dir,
                      p.l_2 onResult) {
        this(1, activity, dialog, error, dest, name, dir, onResult);
    }

    /** Kind 2: the payment code the server gave, or null when it gave none. */
    public ActionTask(q.Ref go, String code, MainActivity activity, String name, String email, AppConfig config,
                      TextView button) {
        this(2, activity, go, code, name, email, config, button);
    }

    private ActionTask(int kind, MainActivity activity, Object first, Object second, Object third, Object fourth,
                       Object fifth, Object sixth) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override
    public void run() {
        MainActivity a = this.activity;
        switch (this.kind) {
            case 0:
                MainActivity.refreshPhonesList((AlertDialog) first, (LinearLayout) second, (TextView) third, a,
                        (AccessKey) fourth, fifth, sixth);
                return;
            case 1: {
                AlertDialog dialog = (AlertDialog) first;
                String error = (String) second;
                Ref.ObjectRef dest = (Ref.ObjectRef) third;
                String name = (String) fourth;
                File dir = (File) fifth;
                p.l_2 onResult = (p.l_2) sixth;
                // The progress dialog may be missing when the activity was not alive at the start.
                if (dialog != null) {
                    MainActivity.dismissQuietly(dialog);
                }
                File file = (File) dest.element;
                if (error == null && file != null) {
                    a.logMessage("Copied " + file.getName() + " into " + dir.getName());
                    onResult.b(file);
                } else {
                    a.logMessage("Couldn't copy " + name + ": " + error);
                    if (a.isAlive()) {
                        a.showMessage("Couldn't copy " + name, error == null ? "Copy failed" : error);
                    }
                }
                return;
            }
            default: {
                q.Ref go = (q.Ref) first;
                String code = (String) second;
                AppConfig config = (AppConfig) fifth;
                TextView button = (TextView) sixth;
                TextView goButton = (TextView) go.element;
                goButton.setEnabled(true);
                goButton.setText("🔑  Send " + config.price + " or more = your own personal key");
                if (code == null) {
                    a.showMessage("No connection", "Couldn't reach the Quillfen server to get your code. Check your internet and try again.");
                    return;
                }
                // A new code starts its own total; the one it replaces is kept as the previous code.
                android.content.SharedPreferences prefs = a.getPrefs();
                String previous = prefs.getString("payCode", null);
                android.content.SharedPreferences.Editor editor = prefs.edit().putString("payCode", code)
                        .putLong("payAt", System.currentTimeMillis()).putFloat("payTotal", 0f)
                        .putString("payName", (String) third).putString("payEmail", (String) fourth);
                if (previous != null && !previous.equals(code)) {
                    editor.putString("payPrevCode", previous).putLong("payPrevAt", prefs.getLong("payAt", System.currentTimeMillis()));
                }
                editor.apply();
                a.logMessage("Key code " + code + " for " + third + " <" + fourth + ">");
                a.copyPayPalNote(code);
                MainActivity.bindPayCode(a, button, code);
                a.openLink(config.buyUrl);
            }
        }
    }
}
