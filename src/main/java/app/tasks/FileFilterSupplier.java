/*
 * Calls source for an iterable of File objects and returns a new list of those passing
 * TextHelper.matchesFileName: the ".xdl" test for variant 0, the ".csv" test for any other
 * variant. source is invoked afresh on each call, and the input order is kept.
 */
package app.tasks;

import com.zalrelia.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public final class FileFilterSupplier implements p.Function0 {
    public final int variant;
    public final ValueTask source;

    /**
     * Arguments arrive as (source, variant).
     */
    public FileFilterSupplier(ValueTask source, int i) {
        this.variant = i;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        int i = this.variant;
        ValueTask source = this.source;
        switch (i) {
            case 0: {
                Set set = MainActivity.previewKeys;
                Iterable files = (Iterable) source.invoke();
                ArrayList list = new ArrayList<>();
                // Each element is cast to File, so a non-File item throws ClassCastException.
                for (Object element : files) {
                    File it = (File) element;
                    if (TextHelper.matchesFileName(it, "getName(...)", ".xdl", true)) {
                        list.add(element);
                    }
                }
                return list;
            }
            default: {
                Set set2 = MainActivity.previewKeys;
                Iterable files = (Iterable) source.invoke();
                ArrayList list = new ArrayList<>();
                for (Object element : files) {
                    File it2 = (File) element;
                    if (TextHelper.matchesFileName(it2, "getName(...)", ".csv", true)) {
                        list.add(element);
                    }
                }
                return list;
            }
        }
    }
}
