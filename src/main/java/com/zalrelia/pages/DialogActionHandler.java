/*
 * Runs one of four menu actions for a GraphPage, chosen by kind. Kind 0 opens the log picker, kind
 * 1 shows the dyno history, and kind 2 hands the page's current log to its MainScreen for playback
 * at the graph cursor. Any other value clears the graph. Each branch first dismisses the
 * AlertDialog held in dialogRef. If that holder is empty, Kotlin's uninitialized-property
 * exception for "dlg" is thrown instead and the action itself never runs.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.ui.LogGraphView;

/** Menu actions of the graph page's dialog; each one dismisses the dialog first. */
public final class DialogActionHandler implements p.a_2 {
    public final int kind;
    public final GraphPage owner;
    public final q.n_2 dialogRef;

    public DialogActionHandler(q.n_2 ref, GraphPage graphPage, int i) {
        this.kind = i;
        this.dialogRef = ref;
        this.owner = graphPage;
    }

    @Override
    public final Object a() {
        int i = this.kind;
        q.n_2 ref = this.dialogRef;
        GraphPage graphPage = this.owner;
        switch (i) {
            case 0:
                Object obj = ref.b;
                if (obj != null) {
                    ((AlertDialog) obj).dismiss();
                    // A ModelCallback with kind 1 handles the chosen log. The title and the
                    // trailing 14 are passed to showLogPicker as given.
                    MainActivity.showLogPicker(graphPage.activity, "Graph a log", null, new ModelCallback(graphPage, 1), 14);
                    break;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
            case 1:
                Object obj2 = ref.b;
                if (obj2 != null) {
                    ((AlertDialog) obj2).dismiss();
                    new DynoHelper(graphPage.activity, 4).showDynoHistory();
                    break;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
            case 2:
                Object obj3 = ref.b;
                if (obj3 != null) {
                    ((AlertDialog) obj3).dismiss();
                    LogDefinition log = graphPage.log;
                    // With no log loaded, the dialog is still dismissed but nothing is played.
                    if (log != null) {
                        MainScreen dashboardPage = graphPage.owner;
                        long cursor = (long) graphPage.graphView.getCursor();
                        dashboardPage.getClass();
                        dashboardPage.setGraphMode(false);
                        // A busy dashboard is restarted before startPlayback takes over, so
                        // playback never starts on top of running logging.
                        if (dashboardPage.isBusy()) {
                            dashboardPage.restartLogging();
                        }
                        dashboardPage.startPlayback(log);
                        // The played log keeps its file (as LambdaAction 8 does), for Share and the graph's menu.
                        dashboardPage.logFile = graphPage.logFile;
                        dashboardPage.lastChangeTime = n.o.g(cursor, 0L, log.getStartTime());
                        dashboardPage.updatePlayback();
                    }
                    // Returns here directly instead of breaking; the result is the same
                    // kotlin.Unit value.
                    return kotlin.Unit.INSTANCE;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
            default:
                Object obj4 = ref.b;
                if (obj4 != null) {
                    ((AlertDialog) obj4).dismiss();
                    // Clearing resets all graph state together. Playback is stopped first, then
                    // the compare set, the log and its file, cached traces, markers, the stored
                    // graphLastLog preference and the undo history are cleared. Only after all of
                    // that is the layout rebuilt.
                    LogGraphView logGraphView = graphPage.graphView;
                    if (graphPage.playing) {
                        graphPage.togglePlayback();
                    }
                    graphPage.compareController.clear();
                    graphPage.log = null;
                    graphPage.logFile = null;
                    graphPage.traceCache.clear();
                    e.z emptyList = e.z.a;
                    logGraphView.setTraces(emptyList);
                    graphPage.marks.clear();
                    logGraphView.setMarkers(emptyList);
                    graphPage.activity.getPrefs().edit().remove("graphLastLog").apply();
                    graphPage.undoStack.clear();
                    graphPage.lastSnapshot = null;
                    // Runs after the undo stack and snapshot are emptied, so the undo control
                    // reflects the empty history.
                    graphPage.updateUndoAlpha();
                    graphPage.rebuildLayout(graphPage.rootLayout);
                    break;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
        }
        return kotlin.Unit.INSTANCE;
    }
}
