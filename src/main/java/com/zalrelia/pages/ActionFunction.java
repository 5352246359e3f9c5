package com.zalrelia.pages;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Run;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.DataBlock;
import com.zalrelia.ui.ChannelSeries;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** One-argument callbacks used by the pages, selected by kind. */
public final class ActionFunction implements p.l_2 {
    public final int kind;
    public final Object source;

    public ActionFunction(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    /**
     * Dispatches on kind, and p0 depends on it: a File for 0 and default, a Pull for 1, a
     * ChannelSeries for 2 and a DataBlock for 3.
     */
    @Override
    public final Object b(Object p0) {
        switch (this.kind) {
            case 0: {
                DynoHelper holder = (DynoHelper) this.source;
                File file = (File) p0;
                MainActivity activity = (MainActivity) holder.context;
                activity.logMessage("Virtual dyno: opening saved log " + file.getName());
                activity.getLivePage().loadLogFile(file, new LambdaAction(holder, file, 4));
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                // True when this draft has neither data nor the ready flag, but another entry with the same id has one of them
                ArrayList drafts = (ArrayList) this.source;
                Pull draft = (Pull) p0;
                Run data = draft.run;
                boolean found = false;
                if (data == null && !draft.edited && (drafts != null && !drafts.isEmpty())) {
                    // If the draft itself is in the list it never counts, because it fails the
                    // same data-or-ready test.
                    int size = drafts.size();
                    int i = 0;
                    Pull other;
                    do {
                        if (i >= size) {
                            return found;
                        }
                        other = (Pull) drafts.get(i);
                        i++;
                    } while (other.slot != draft.slot || other.run == null && !other.edited);
                    found = true;
                }
                return found;
            }
            case 2: {
                // Returns the cylinder-misfire series stored under the same key as the given
                // series.
                ChannelSeries series = (ChannelSeries) ((PullSummary) this.source).labels.get(((ChannelSeries) p0).key);
                return series;
            }
            case 3: {
                List prefixes = (List) this.source;
                DataBlock block = (DataBlock) p0;
                Iterator iterator = prefixes.iterator();
                // The rank is the position of the first matching entry, so the list order sets the
                // sort order; 99 stays last only while the list has at most 99 entries.
                int i = 0;
                while (iterator.hasNext()) {
                    String prefix = (String) iterator.next();
                    if (w.o.A(block.key, prefix, false)) {
                        return i;
                    }
                    i++;
                }
                // Blocks matching no prefix sort last
                return 99;
            }
            default: {
                Ms41FlashPages holder = (Ms41FlashPages) this.source;
                File file = (File) p0;
                ((MainActivity) holder.owner).showPage(3);
                ((MainActivity) holder.owner).getLivePage().loadLog(file);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
