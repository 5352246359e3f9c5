/*
 * Gives several report-type choices one no-argument action class that keeps the shared reference
 * and every report form view. When run, it writes the chosen type string into the reference and
 * then makes the same bindReportForm call with those views, so the form reads whichever type was
 * chosen last.
 */
package app.tasks;

import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.ui.TextFitLinearLayout;

// Tags the report with its kind ("bug", "feature" or "pass") and then binds the report form.
public final class FeedbackAction implements p.a_2 {
    /**
     * 0 selects bug, 1 selects feature, and any other value selects pass.
     */
    public final int kind;
    /**
     * Shared with the form; its b field carries the report type into bindReportForm.
     */
    public final q.n_2 feedback;
    public final TextFitLinearLayout context;
    public final MainActivity activity;
    public final EditText firstInput;
    public final EditText secondInput;
    public final Switch toggle;
    public final TextView labelA;
    public final TextView labelB;
    public final TextView labelC;
    public final LinearLayout panel;
    public final HorizontalScrollView scroller;
    public final EditText thirdInput;

    public FeedbackAction(q.n_2 ref, TextFitLinearLayout textFitLinearLayout, MainActivity mainActivity, EditText editText, EditText editText2, Switch switchView, TextView textView, TextView textView2, TextView textView3, LinearLayout linearLayout, HorizontalScrollView horizontalScrollView, EditText editText3, int i) {
        this.kind = i;
        this.feedback = ref;
        this.context = textFitLinearLayout;
        this.activity = mainActivity;
        this.firstInput = editText;
        this.secondInput = editText2;
        this.toggle = switchView;
        this.labelA = textView;
        this.labelB = textView2;
        this.labelC = textView3;
        this.panel = linearLayout;
        this.scroller = horizontalScrollView;
        this.thirdInput = editText3;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                // The type must be written before bindReportForm runs, because the form receives
                // this same reference.
                this.feedback.b = "bug";
                MainActivity.bindReportForm(this.context, this.activity, this.feedback, this.firstInput, this.secondInput, this.toggle, this.labelA, this.labelB, this.labelC, this.panel, this.scroller, this.thirdInput);
                // Returns kotlin.Unit.INSTANCE, Kotlin's no-value result, since the action yields
                // nothing.
                return kotlin.Unit.INSTANCE;
            case 1:
                this.feedback.b = "feature";
                MainActivity.bindReportForm(this.context, this.activity, this.feedback, this.firstInput, this.secondInput, this.toggle, this.labelA, this.labelB, this.labelC, this.panel, this.scroller, this.thirdInput);
                return kotlin.Unit.INSTANCE;
            default:
                this.feedback.b = "pass";
                MainActivity.bindReportForm(this.context, this.activity, this.feedback, this.firstInput, this.secondInput, this.toggle, this.labelA, this.labelB, this.labelC, this.panel, this.scroller, this.thirdInput);
                return kotlin.Unit.INSTANCE;
        }
    }
}
