package com.zalrelia.pages;

import android.net.Uri;

import app.tasks.AsyncJob;

/**
 * Receives the XDF file the user picked in MainActivity.showXdfPicker and loads it for the tune
 * page: the picked Uri is read on a background thread through AsyncJob, and the choice is
 * remembered. kind is kept as given; callers only use kind 1.
 */
public final class FilePickHandler implements p.l_2 {
    public final FileLoader screen;
    public final int kind;

    public FilePickHandler(FileLoader screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    /** picked is the chosen document's Uri; null (picker cancelled) changes nothing. */
    @Override
    public final Object b(Object picked) {
        if (picked instanceof Uri) {
            FileLoader loader = this.screen;
            loader.loading = true;
            loader.errorText = null;
            loader.updateXdfLabel();
            // AsyncJob mode 3: remember = true (a manual pick), restart = false (a read error is
            // shown, not treated as a saved XDF gone missing).
            new Thread(new AsyncJob(loader, picked, true, false, 3), "xdf-pick").start();
        }
        return kotlin.Unit.INSTANCE;
    }
}
