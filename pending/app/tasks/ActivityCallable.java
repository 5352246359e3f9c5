package app.tasks;

import com.zalrelia.MainActivity;
import kotlin.Unit;
import p.Action;
import p.Callback;

// Shows one of two option sets, picked by mode, and passes the result on to the callback.
public final class ActivityCallable implements Action {
    public final int mode;
    public final MainActivity activity;
    public final Callback callback;

    public ActivityCallable(MainActivity activity, Callback callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Object call() {
        // Mode 0 shows the first option set; any other value shows the second set.
        switch (this.mode) {
            case 0:
                this.activity.showOptions(Options.firstSet(), this.callback);
                break;
            default:
                this.activity.showOptions(Options.secondSet(), this.callback);
                break;
        }
        // The chosen option is never returned here; the callback handed to showOptions carries it.
        return Unit.INSTANCE;
    }
}
