/*
 * Applies a seek bar's current progress once through FileLoader.applyProgress, but only when
 * neither the cancelled flag nor the applied flag is set yet. Both flags are shared mutable
 * holders, read through their field a.
 */
package com.zalrelia.pages;

import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneParam;

public final class SeekProgressRunnable implements Runnable {
    public final q.j_2 cancelled;
    public final q.j_2 applied;
    public final SeekBar seekBar;
    public final q.m_2 selectionHolder;
    public final FileLoader fileLoader;
    public final TuneParam floatParam;
    public final TuneData2 intentHandler;
    public final TextView textView;

    public SeekProgressRunnable(q.j_2 cancelled, q.j_2 applied, SeekBar seekBar, q.m_2 selectionHolder, FileLoader fileLoader, TuneParam floatParam, TuneData2 intentHandler, TextView textView) {
        this.cancelled = cancelled;
        this.applied = applied;
        this.seekBar = seekBar;
        this.selectionHolder = selectionHolder;
        this.fileLoader = fileLoader;
        this.floatParam = floatParam;
        this.intentHandler = intentHandler;
        this.textView = textView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Progress is read when run executes, not at construction. The applied holder is passed
        // along to applyProgress.
        if (!this.cancelled.a && !this.applied.a) {
            SeekBar seekBar = this.seekBar;
            FileLoader.applyProgress(this.applied, this.selectionHolder, this.fileLoader, this.floatParam, this.intentHandler, seekBar, this.textView, seekBar.getProgress());
        }
    }
}
