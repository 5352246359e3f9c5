/*
 * Runs as a no-argument callback for the main screen. When the screen has a skin configuration, it
 * passes that configuration's context list and a ResultMapper to e.w_2.y0 and may then reapply the
 * cluster skin. Mode 0 reapplies the skin whatever the call returns. Any other mode reapplies it
 * only when the call returns true. Every path ends by calling MainScreen.setEditingMode with
 * false, passing on the views, callback and holder given to the constructor.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;

import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.ResultMapper;
import com.zalrelia.core.Skin;
import com.zalrelia.ui.TextFitLinearLayout;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import app.tasks.UiTask;

public final class ApplyTuneAction implements Function0 {
    // Selects which of the merged bodies runs
    public final int mode;
    public final UiTask callback;
    public final LinearLayout container;
    /**
     * This reference cell is passed on to setEditingMode as the same object, so that call sees its
     * contents as they stand at invoke time.
     */
    public final Ref.ObjectRef holder;
    public final MainScreen screen;
    public final TextFitLinearLayout first;
    public final TextFitLinearLayout second;

    public ApplyTuneAction(MainScreen mainScreen, TextFitLinearLayout textFitLinearLayout, TextFitLinearLayout textFitLinearLayout2, LinearLayout linearLayout, UiTask editModeCallback, Ref.ObjectRef ref, int i) {
        this.mode = i;
        this.screen = mainScreen;
        this.first = textFitLinearLayout;
        this.second = textFitLinearLayout2;
        this.container = linearLayout;
        this.callback = editModeCallback;
        this.holder = ref;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // skinConfig may be null. The list call and the skin reapply are then skipped, but
                // the editing mode is still set below.
                DynoHelper configured = this.screen.skinConfig;
                if (configured != null) {
                    // The result is ignored in this mode. The skin is reapplied after the call in
                    // every case where both the configuration and the skin exist.
                    e.w_2.y0((ArrayList) configured.context, new ResultMapper(24));
                    Skin skin = this.screen.clusterSkin;
                    if (skin != null) {
                        this.screen.applySkin(skin, null);
                    }
                }
                // This call runs on every path, with or without a configuration, and always with
                // false as the last argument.
                MainScreen.setEditingMode(this.screen, this.first, this.second, this.container, this.callback, this.holder, false);
                break;
            default:
                DynoHelper configured2 = this.screen.skinConfig;
                // Because of short-circuit evaluation, the call runs only when a configuration
                // exists, and only its true result lets the skin be reapplied.
                if (configured2 != null && e.w_2.y0((ArrayList) configured2.context, new ResultMapper(28))) {
                    Skin skin2 = this.screen.clusterSkin;
                    if (skin2 != null) {
                        this.screen.applySkin(skin2, null);
                    }
                }
                MainScreen.setEditingMode(this.screen, this.first, this.second, this.container, this.callback, this.holder, false);
                break;
        }
        // Function0 must return an object, and Unit.INSTANCE is the Kotlin value for no result.
        return Unit.INSTANCE;
    }
}
