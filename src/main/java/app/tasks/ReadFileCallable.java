/*
 * Runs CsvLogParser.fetchUpdateInfo on path as a Callable so it can go to an executor; an
 * IOException from it surfaces from Future.get wrapped in an ExecutionException.
 */
package app.tasks;

import com.zalrelia.MainActivity;
import com.zalrelia.core.CsvLogParser;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.Callable;

public final class ReadFileCallable implements Callable {
    public final String path;

    public ReadFileCallable(String str) {
        this.path = str;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException {
        Set set = MainActivity.previewKeys;
        return CsvLogParser.fetchUpdateInfo(this.path);
    }
}
