/*
 * Runs one of five UI-side actions chosen by kind, each casting target and extra to its own types.
 * The actions are: defer an action until the activity is ready; start a halo animation; close an
 * update prompt and install; copy shared text into a TextView; or, after a run ends, start
 * automatic cluster setup when every condition allows it.
 */
package app.tasks;

import android.app.AlertDialog;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.pages.ConnectTunePage;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.ui.HaloLayout;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UiAction implements Runnable {
    public final int kind;
    public final Object extra;
    public final Object target;

    public UiAction(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity owner = (MainActivity) this.target;
                p.a_2 action = (p.a_2) this.extra;
                Set set = MainActivity.previewKeys;
                owner.runWhenReady(action);
                return;
            case 1:
                q.j_2 flagHolder = (q.j_2) this.target;
                HaloLayout haloLayout = (HaloLayout) this.extra;
                Set set2 = MainActivity.previewKeys;
                // The halo starts only if the flag is still clear when this runs; a flag set in
                // the meantime cancels it.
                if (flagHolder.a) {
                    return;
                }
                HaloLayout.start(haloLayout, 150L, 4);
                return;
            case 2:
                MainActivity owner2 = (MainActivity) this.target;
                AlertDialog alertDialog = (AlertDialog) this.extra;
                Set set3 = MainActivity.previewKeys;
                // A null dialog throws here, before any state changes.
                kotlin.jvm.internal.Intrinsics.checkNotNull(alertDialog);
                MainActivity.dismissQuietly(alertDialog);
                // The lock is cleared and keep-screen-on is re-applied on this activity even when
                // the install goes to another live instance, or when none exists.
                owner2.locked = false;
                owner2.applyKeepScreenOn();
                MainActivity findOtherActivity = owner2.isAlive() ? owner2 : owner2.findOtherActivity();
                if (findOtherActivity == null) {
                    return;
                }
                findOtherActivity.installUpdate();
                return;
            case 3:
                TextView textView = (TextView) this.target;
                StringBuilder extra = (StringBuilder) this.extra;
                Set set4 = MainActivity.previewKeys;
                String text;
                // The text is copied while holding the builder's monitor, so a writer that
                // synchronizes on the same builder cannot change it mid-copy; setText runs after
                // the lock is released.
                synchronized (extra) {
                    text = extra.toString();
                }
                textView.setText(text);
                return;
            default:
                MainActivity owner3 = (MainActivity) this.target;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.extra;
                // running is cleared in every case. The rest needs all of these: the AtomicBoolean
                // set, USB already asked, the activity alive, no cluster work in progress and the
                // UI not visible.
                owner3.running = false;
                if (atomicBoolean.get() && owner3.askedUsb && owner3.isAlive() && !owner3.clusterBusy && !owner3.isUiVisible()) {
                    // clusterBusy is set before scheduling, so a later run of this action skips
                    // the block.
                    owner3.clusterBusy = true;
                    owner3.scheduleAutoCluster(false);
                    // The read page is refreshed only if it exists, and the live page's dialog
                    // opens only when it has no cluster settings yet.
                    ConnectTunePage connectTunePage = owner3.readPage;
                    if (connectTunePage != null) {
                        if (connectTunePage == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readPage");
                            throw null;
                        }
                        connectTunePage.refreshState();
                    }
                    MainScreen livePage = owner3.getLivePage();
                    if (livePage.clusterSettings == null) {
                        livePage.showDialog();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
