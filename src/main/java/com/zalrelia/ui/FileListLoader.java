/*
 * Moves a file listing between threads for FileChooser in two steps. A kind 0 instance runs on a
 * worker thread: it calls the snapshot Action, keeps regular files, sorts them newest first, and
 * posts a kind 1 instance with the same generation to the UI thread. The kind 1 instance applies
 * the list only if that generation is still the chooser's latest and the activity is alive.
 */
package com.zalrelia.ui;

import android.app.Dialog;

import kotlin.jvm.internal.Intrinsics;
import collections.Collections2;
import collections.EmptyList;
import functions.Action;

import com.zalrelia.pages.ScrollOrHideTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Kind 0 lists the files off the UI thread; kind 1 shows the result on the UI thread.
public final class FileListLoader implements Runnable {
    public final int kind;
    public final FileChooser chooser;
    /**
     * Holds the Action to call for kind 0 and the finished List of files for kind 1.
     */
    public final Object source;
    /**
     * Carries showLoading's keepHeight value, which for kind 1 decides whether the dialog is
     * opened.
     */
    public final boolean show;
    public final ScrollOrHideTask timeout;
    public final int generation;

    @Override
    public final void run() {
        switch (kind) 
        {
            case 0:
            {
                Action snapshot = (Action)this.source;
                List list = EmptyList.INSTANCE;
                try
                {
                    Iterable files;
                    // A missing Action or a null result both give an empty list rather than an
                    // error.
                    if (snapshot == null || (files = (List)snapshot.invoke()) == null)
                    {
                        files = list;
                    }
                    ArrayList onlyFiles = new ArrayList<>();
                    for (Object o : files)
                    {
                        if (((File)o).isFile())
                            onlyFiles.add(o);
                    }
                    // Any exception while listing or sorting is swallowed, and the list stays
                    // empty, so the UI step still runs and shows the empty message.
                    list = Collections2.sortedWith(onlyFiles, new FileComparator(0));
                }
                catch (Exception ex)
                {
                }
                chooser.activity.runOnUiThread((Runnable)new FileListLoader(generation, chooser, show, timeout, list));
                return;
            }
        }
        FileChooser chooser = this.chooser;
        // A newer showLoading has raised loadCounter if the numbers differ, and then this result
        // is thrown away.
        if (this.generation == chooser.loadCounter && chooser.activity.isAlive()) 
        {
            // On the first load the delayed task is cancelled, the rows are drawn and the dialog
            // is opened if it is not already showing.
            if (this.show) 
            {
                chooser.mainHandler.removeCallbacks(this.timeout);
                chooser.showFiles((List<File>)this.source);
                Dialog dialog = chooser.dialog;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                if (!dialog.isShowing())
                    chooser.showDialog();
            }
            else 
            {
                Dialog dialog = chooser.dialog;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                // Reloads with show false only refresh the list of a dialog that is still on
                // screen.
                if (dialog.isShowing())
                    chooser.showFiles((List<File>)this.source);
            }
        }
    }

    public FileListLoader(int generation, FileChooser chooser, boolean show, ScrollOrHideTask timeout, List src) {
        
        this.kind = 1;
        this.generation = generation;
        this.chooser = chooser;
        this.show = show;
        this.timeout = timeout;
        this.source = src;
    }

    public FileListLoader(FileChooser chooser, Action a0, int generation, boolean show, ScrollOrHideTask timeout) {
        
        this.kind = 0;
        this.chooser = chooser;
        this.source = a0;
        this.generation = generation;
        this.show = show;
        this.timeout = timeout;
    }
}
