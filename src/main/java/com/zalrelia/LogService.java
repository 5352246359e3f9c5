package com.zalrelia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.tasks.ShareHelper;
import app.tasks.SystemBars;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Foreground service that keeps logging, reading and flashing alive with the screen off. It runs
 * while some job's tag is in activeTags; ShareHelper starts, updates and stops it.
 */
public class LogService extends Service {
    /** Tags of the jobs that need the service ("read", "flash", logging). */
    public static final CopyOnWriteArraySet<String> activeTags = new CopyOnWriteArraySet<>();
    /** The running service, or null. */
    public static Service instance;
    /** A start is under way. */
    public static boolean running;
    /** An earlier start failed; no further starts. */
    public static boolean stopRequested;
    public static final ShareHelper notifier = new ShareHelper();
    public static final ShareHelper launcher = notifier;
    public static final Companion Companion = new Companion();

    /** Adds or removes a job's tag and brings the service in line. */
    public static void setActive(Context ctx, String tag, boolean on) {
        notifier.updateLoggingTag(ctx, tag, on);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        running = false;
        SystemBars.startLogForeground(this, ShareHelper.buildLoggingNotification(this));
        if (activeTags.isEmpty()) {
            instance = null;
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The static face Kotlin callers reach as LogService.Companion. */
    public static final class Companion {
        public void setActive(Context ctx, String tag, boolean on) {
            LogService.setActive(ctx, tag, on);
        }
    }
}
