/*
 * Runs one of three small actions through a(), chosen by kind, each using value and then returning
 * Unit. The actions are: start a MainActivityTask thread and a flash sequence; save and apply a
 * gauges-per-row count; or set a SwapsDialog injector size and run its callback.
 */
package app.tasks;

import android.widget.LinearLayout;

import com.zalrelia.MainActivity;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.pages.SwapsDialog;

import java.util.Set;

public final class SettingTask implements p.a_2 {
    public final int kind;
    public final Object extra;
    public final int value;
    public final Object target;

    public SettingTask(Object target, int value, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                MainActivity owner = (MainActivity) this.target;
                ActionRunnable2 action = (ActionRunnable2) this.extra;
                Set set = MainActivity.previewKeys;
                // The thread is started and the flash sequence begins right away, without waiting
                // for that thread.
                new Thread(new MainActivityTask(owner, false, 1)).start();
                owner.startFlashSequence(this.value, action);
                break;
            case 1:
                MainScreen page = (MainScreen) this.target;
                LinearLayout host = (LinearLayout) this.extra;
                // apply() updates the in-memory preferences at once, so any read of gaugesPerRow
                // during the rebuild below sees the new count.
                page.activity.getPrefs().edit().putInt("gaugesPerRow", this.value).apply();
                page.rebuildGrid();
                page.updatePerRowText();
                MainScreen.populateGaugesPerRow(host, page);
                break;
            default:
                SwapsDialog owner2 = (SwapsDialog) this.target;
                p.a_2 onDismiss = (p.a_2) this.extra;
                // injectorSize is set before onDismiss runs, so the callback sees the new size.
                owner2.injectorSize = this.value;
                onDismiss.a();
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
