/*
 * Process-wide static state that other code reads and writes directly: link and flash flags,
 * progress and start time, log entries and path, loaded tune, session and profile, and the current
 * page result. The class is abstract and holds only static fields.
 */
package app.tasks;

import com.zalrelia.core.Release;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.XdfFile;
import com.zalrelia.pages.LookupResult;

import e.z;

import java.util.List;

public abstract class AppState {
    public static boolean connected;
    public static int progress;
    public static long startTime;
    public static List logEntries = z.a;
    public static String logPath;
    public static boolean ready;
    public static Release tuneData;
    public static TuneData2 session;
    public static XdfFile profile;
    /**
     * Default name, used until other code assigns a different one.
     */
    public static String tuneFileName = "tune.bin";
    public static boolean online;
    public static boolean paused;
    public static boolean flashing;
    public static boolean keyChecked;
    public static DmeInfo connection;
    public static int pollIndex;
    public static int retryCount;
    public static LookupResult pageState;
}
