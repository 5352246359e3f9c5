/*
 * Defers one of two screen actions behind the a() callback, picked by kind. Kinds 0 and 1 apply
 * the skin mode through MainScreen.applySkinMode with every captured view. Kind 2 and every other
 * value first cancel the pending UiTask on the screen's handler, then open the skin dialog.
 * showSkinDialog receives a fresh task with the same captured state and kind 1 or 0, so whatever
 * later invokes that task performs the apply step. All fields are final and point at the same
 * screen objects, so nothing is copied.
 */
package com.zalrelia.pages;

import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.TextFitLinearLayout;

import app.tasks.UiTask;

public final class DeferredLayoutTask implements p.a_2 {
    /**
     * Selects the branch in a(): 0 or 1 apply the skin mode, 2 opens the dialog with a follow-up
     * of kind 1, and any other value opens it with a follow-up of kind 0.
     */
    public final int kind;

    public final MainScreen screen;

    public final UiTask task;

    public final ClusterView clusterView;

    public final q.n_2 firstRef;

    public final q.n_2 secondRef;

    public final q.n_2 thirdRef;

    public final TextFitLinearLayout firstRow;
    public final TextFitLinearLayout secondRow;
    public final FrameLayout frame;
    public final LinearLayout container;

    /**
     * Takes the UiTask before the ClusterView, unlike the second constructor. In both, the three
     * holders share one type and keep the same order, so swapping them would still compile.
     */
    public DeferredLayoutTask(MainScreen mainScreen, UiTask uiTask, ClusterView clusterView, q.n_2 ref, q.n_2 ref2, q.n_2 ref3, TextFitLinearLayout textFitLinearLayout, TextFitLinearLayout textFitLinearLayout2, FrameLayout frameLayout, LinearLayout container, int kind) {
        this.kind = kind;
        this.screen = mainScreen;
        this.task = uiTask;
        this.clusterView = clusterView;
        this.firstRef = ref;
        this.secondRef = ref2;
        this.thirdRef = ref3;
        this.firstRow = textFitLinearLayout;
        this.secondRow = textFitLinearLayout2;
        this.frame = frameLayout;
        this.container = container;
    }

    @Override
    public final Object a() {
        int kind = this.kind;
        switch (kind) {
            case 0:
                // Kinds 0 and 1 make the identical call; they differ only in which dialog branch
                // builds them.
                MainScreen.applySkinMode(this.screen, this.firstRef, this.secondRef, this.thirdRef, this.clusterView, this.firstRow, this.secondRow, this.frame, this.task, this.container);
                break;
            case 1:
                MainScreen.applySkinMode(this.screen, this.firstRef, this.secondRef, this.thirdRef, this.clusterView, this.firstRow, this.secondRow, this.frame, this.task, this.container);
                break;
            case 2:
                MainScreen mainScreen = this.screen;
                Handler handler = mainScreen.handler;
                UiTask pending = this.task;
                // Cancels any not-yet-run post of the task on the screen's handler before the
                // dialog opens. The same UiTask object is still passed on to the follow-up task.
                handler.removeCallbacks(pending);
                ClusterView cluster = this.clusterView;
                // The follow-up uses the second constructor, which takes the holders before the
                // cluster view; kind 2 yields kind 1 here.
                mainScreen.showSkinDialog(cluster, new DeferredLayoutTask(mainScreen, this.firstRef, this.secondRef, this.thirdRef, cluster, this.firstRow, this.secondRow, this.frame, pending, this.container, 1));
                break;
            default:
                MainScreen mainScreen2 = this.screen;
                Handler handler2 = mainScreen2.handler;
                UiTask pending2 = this.task;
                handler2.removeCallbacks(pending2);
                ClusterView cluster2 = this.clusterView;
                // Any kind other than 0, 1 or 2 lands here and yields a follow-up of kind 0.
                mainScreen2.showSkinDialog(cluster2, new DeferredLayoutTask(mainScreen2, this.firstRef, this.secondRef, this.thirdRef, cluster2, this.firstRow, this.secondRow, this.frame, pending2, this.container, 0));
                break;
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Same fields as the first constructor but in another argument order: the holders come first,
     * then the cluster view, and the UiTask comes after the frame.
     */
    public DeferredLayoutTask(MainScreen mainScreen, q.n_2 ref, q.n_2 ref2, q.n_2 ref3, ClusterView clusterView, TextFitLinearLayout textFitLinearLayout, TextFitLinearLayout textFitLinearLayout2, FrameLayout frameLayout, UiTask uiTask, LinearLayout container, int kind) {
        this.kind = kind;
        this.screen = mainScreen;
        this.firstRef = ref;
        this.secondRef = ref2;
        this.thirdRef = ref3;
        this.clusterView = clusterView;
        this.firstRow = textFitLinearLayout;
        this.secondRow = textFitLinearLayout2;
        this.frame = frameLayout;
        this.task = uiTask;
        this.container = container;
    }
}
