package com.zalrelia.pages;

import java.io.File;

/**
 * Callback of the live page handed to MainActivity.navigate when the page leaves for the log
 * picker (DelayedAction kind 0). Kind 1: the picked log file is opened on the page and played on
 * the gauges.
 */
public final class ScreenAction implements p.l_2 {
    public final int kind;
    public final MainScreen screen;

    public ScreenAction(MainScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    /** {@code arg} is the picked File; null (picker cancelled) does nothing. */
    @Override
    public Object b(Object arg) {
        switch (kind) {
            case 1:
            default:
                if (arg instanceof File) {
                    screen.activity.showPage(3);
                    screen.openLog((File) arg);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
