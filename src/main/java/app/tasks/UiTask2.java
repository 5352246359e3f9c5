package app.tasks;

import android.app.Dialog;
import android.widget.Button;

import java.util.List;

/** UI runnable. 0: run every action in a list, 1: dismiss a dialog, 2: show "Sending…" on a button, else: run one action */
public final class UiTask2 implements Runnable {
    public final int kind; public final Object payload;
    public UiTask2(int k, Object p) { kind = k; payload = p; }
    @Override
    public final void run() {
        switch (kind) {
            // The payload type must match the kind, or the cast throws; in kind 0 an exception
            // from one action skips the rest of the list.
            case 0: for (p.a_2 action : (List<p.a_2>) payload) action.a(); break;
            case 1: ((Dialog) payload).dismiss(); break;
            case 2: ((Button) payload).setText("Sending…"); break;
            default: ((p.a_2) payload).a(); break;
        }
    }
}
