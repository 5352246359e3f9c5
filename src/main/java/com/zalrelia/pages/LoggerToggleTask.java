/*
 * A no-argument callback for MapEditor. Case 0 turns recording on and any other case turns it off.
 * It then runs MapEditor.applyVeSource followed by MapEditor.refreshEditor with the same captured
 * state. The constructor only stores its sixteen arguments. The two branches differ only in the
 * boolean passed to setRecording.
 */
package com.zalrelia.pages;

import android.widget.TextView;

import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.ui.TextFitLinearLayout;

import java.util.List;

public final class LoggerToggleTask implements p.a_2 {
    public final int caseIndex;
    public final TextView index2;
    public final MapEditor owner;
    public final boolean loggerMode;
    public final q.m_2 ref1;
    public final int ref2;
    public final int ref3;
    public final TextFitLinearLayout statusText;
    public final String sign;
    public final q.k_2 linkMask;
    public final q.k_2 oldSeconds;
    public final List numRef1;
    public final q.n_2 numRef2;
    public final Ds2Logger$Mode view;
    public final q.n_2 elapsed;
    public final q.n_2 lines;

    /**
     * statusText holds the row, view the logger mode and index2 the TextView. ref2 and ref3
     * take first and second.
     */
    public LoggerToggleTask(MapEditor owner, TextFitLinearLayout chart, List list, q.n_2 firstRef, boolean loggerMode, Ds2Logger$Mode mode, q.n_2 secondRef, q.m_2 counterRef, int first, int second, q.n_2 thirdRef, String sign, q.k_2 linkMask, q.k_2 oldSeconds, TextView textView, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
        this.statusText = chart;
        this.numRef1 = list;
        this.numRef2 = firstRef;
        this.loggerMode = loggerMode;
        this.view = mode;
        this.elapsed = secondRef;
        this.ref1 = counterRef;
        this.ref2 = first;
        this.ref3 = second;
        this.lines = thirdRef;
        this.sign = sign;
        this.linkMask = linkMask;
        this.oldSeconds = oldSeconds;
        this.index2 = textView;
    }

    @Override
    public final Object a() {
        MapEditor owner = this.owner;
        // caseIndex is the only input that separates the two branches.
        switch (this.caseIndex) {
            case 0:
                // The recording state is set before applyVeSource and refreshEditor, which both
                // receive owner.
                owner.setRecording(true);
                // applyVeSource and refreshEditor take the same state in different argument orders,
                // so each call must follow its own method's parameter order.
                MapEditor.applyVeSource(this.ref2, this.ref3, this.index2, this.view, owner, this.statusText, this.sign, this.numRef1, this.linkMask, this.oldSeconds, this.ref1, this.numRef2, this.elapsed, this.lines, this.loggerMode);
                // refreshEditor runs after applyVeSource, so any change applyVeSource makes to the
                // shared holders is visible to it.
                MapEditor.refreshEditor(owner, this.numRef1, this.numRef2, this.loggerMode, this.view, this.elapsed, this.ref1, this.ref2, this.ref3, this.lines, this.sign, this.linkMask, this.oldSeconds, this.index2);
                break;
            default:
                // Stopping uses the same call order as starting, so both helpers see the recording
                // flag already cleared.
                owner.setRecording(false);
                MapEditor.applyVeSource(this.ref2, this.ref3, this.index2, this.view, owner, this.statusText, this.sign, this.numRef1, this.linkMask, this.oldSeconds, this.ref1, this.numRef2, this.elapsed, this.lines, this.loggerMode);
                MapEditor.refreshEditor(owner, this.numRef1, this.numRef2, this.loggerMode, this.view, this.elapsed, this.ref1, this.ref2, this.ref3, this.lines, this.sign, this.linkMask, this.oldSeconds, this.index2);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
