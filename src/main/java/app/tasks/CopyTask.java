/*
 * Runs one of two deferred actions chosen by kind and returns the result from a(). Kind 0 decides
 * how to start an action for MainActivity: through the terms screen, through the flash sequence,
 * or directly. Kind 1 copies byte ranges between two TuneData2 buffers.
 */
package app.tasks;

import com.zalrelia.MainActivity;
import com.zalrelia.core.TuneData2;

import java.util.ArrayList;
import java.util.Set;

public final class CopyTask implements p.a_2 {
    public final int kind;
    public final Object source;
    public final int count;
    public final Object list;
    public final Object dest;

    public CopyTask(MainActivity mainActivity, int count, ActionRunnable2 actionRunnable2, SettingTask settingTask) {
        this.kind = 0;
        this.list = mainActivity;
        this.count = count;
        this.source = actionRunnable2;
        this.dest = settingTask;
    }

    public CopyTask(ArrayList arrayList, TuneData2 tuneData2, TuneData2 tuneData22, int count) {
        this.kind = 1;
        this.list = arrayList;
        this.source = tuneData2;
        this.dest = tuneData22;
        this.count = count;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                MainActivity owner = (MainActivity) this.list;
                ActionRunnable2 action = (ActionRunnable2) this.source;
                SettingTask action2 = (SettingTask) this.dest;
                Set set = MainActivity.previewKeys;
                // Does nothing while the activity is gone or busy3 is set.
                if (!owner.isAlive() || owner.busy3) {
                    return kotlin.Unit.INSTANCE;
                }
                // When not connected, the SettingTask runs instead, behind the terms screen if the
                // terms were not yet accepted.
                if (!owner.connected) {
                    if (!owner.hasAcceptedTerms()) {
                        owner.showTerms(true, action2);
                        return kotlin.Unit.INSTANCE;
                    }
                    action2.a();
                    return kotlin.Unit.INSTANCE;
                }
                // A positive count goes through the flash sequence; zero or a negative count runs
                // the action directly.
                if (this.count > 0) {
                    owner.startFlashSequence(this.count, action);
                    return kotlin.Unit.INSTANCE;
                }
                action.a();
                return kotlin.Unit.INSTANCE;
            default:
                ArrayList list = (ArrayList) this.list;
                TuneData2 write = (TuneData2) this.source;
                TuneData2 read = (TuneData2) this.dest;
                int length = this.count;
                // Each pair holds (destination offset, source offset). For pair (16, 64) and count
                // 4, write.data[64..67] lands in read.data[16..19]. An out-of-range offset makes
                // arraycopy throw before TRUE is returned.
                for (Object entry : list) {
                    d.b_2 pair = (d.b_2) entry;
                    int intValue = ((Number) pair.a).intValue();
                    int intValue2 = ((Number) pair.b).intValue();
                    System.arraycopy(write.data, intValue2, read.data, intValue, length);
                }
                return Boolean.TRUE;
        }
    }
}
