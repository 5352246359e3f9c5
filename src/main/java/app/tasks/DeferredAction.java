/*
 * Wraps one of three deferred actions as a no-argument function, picked by variant and run against
 * target with the stored int value; each returns Unit. Variant 0 starts a flash sequence on a
 * MainActivity, 1 sets a MapEditor's activity orientation, and any other variant switches a
 * FileChooser to a bucket and reloads it.
 */
package app.tasks;

import com.zalrelia.MainActivity;
import com.zalrelia.pages.MapEditor;
import com.zalrelia.ui.FileChooser;

import java.util.Set;

public final class DeferredAction implements p.Function0 {
    public final int variant;
    public final Object target;
    public final int value;

    /**
     * Arguments arrive as (target, value, variant), not in field order.
     */
    public DeferredAction(Object obj, int i, int i2) {
        this.variant = i2;
        this.target = obj;
        this.value = i;
    }

    @Override
    public final Object invoke() {
        int i = this.variant;
        int i2 = this.value;
        Object obj = this.target;
        switch (i) {
            case 0: {
                MainActivity mainActivity = (MainActivity) obj;
                Set set = MainActivity.previewKeys;
                // Does nothing when isAlive() is false or busy2 is set.
                if (mainActivity.isAlive() && !mainActivity.busy2) {
                    mainActivity.startFlashSequence(i2, new ValueTask(5));
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                MapEditor neutral = (MapEditor) obj;
                if (!neutral.activity.getLivePage().isFullscreen()) {
                    neutral.activity.setRequestedOrientation(i2);
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                FileChooser fileChooser = (FileChooser) obj;
                // The bucket is assigned first, so reload(false) runs with the new bucket already
                // in place.
                fileChooser.selectedBucket = i2;
                fileChooser.reload(false);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
