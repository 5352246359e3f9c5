/*
 * Orders two different kinds of item for sorting. FileListLoader uses order 0 to sort files by
 * modification time; any other order compares Channel objects by a two-value rank.
 */
package com.zalrelia.ui;

import com.zalrelia.core.AxisMath;
import com.zalrelia.core.Channel;
import com.zalrelia.core.TuneUtil;

import java.io.File;
import java.util.Comparator;
import java.util.List;

// Order 0: newest file first. Otherwise channels whose id is in AxisMath.nKeys come first.
public final class FileComparator implements Comparator {
    public final int order;

    @Override
    public final int compare(Object o, Object o2) {
        switch (order) 
        {
            case 0:
            {
                // Passing o2's time first reverses the natural order, so a file modified later
                // sorts before an older one.
                return TuneUtil.compareNullable(((File)o2).lastModified(), ((File)o).lastModified());
            }
            case 1:
            {
            }
        }
        Channel channel2 = (Channel)o;
        String string = channel2.channelId;
        List nKeys = AxisMath.nKeys;
        // Ids listed in AxisMath.nKeys rank 0 and all others rank 1, so only membership matters
        // and not the position in nKeys.
        Integer rank = !nKeys.contains(string) ? 1 : 0;
        String string2 = ((Channel)o2).channelId;
        return TuneUtil.compareNullable(rank, !nKeys.contains(string2) ? 1 : 0);
    }

    public FileComparator(int order) {
        
        this.order = order;
    }
}
