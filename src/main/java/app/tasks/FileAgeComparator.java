/*
 * Sorts Files by lastModified, descending, by handing compareNullable the second file's time
 * before the first's.
 */
package app.tasks;

import com.zalrelia.core.TuneUtil;

import java.io.File;
import java.util.Comparator;

// newest file first
public final class FileAgeComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return TuneUtil.compareNullable(((File) second).lastModified(), ((File) first).lastModified());
    }
}
