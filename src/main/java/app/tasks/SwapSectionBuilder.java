/*
 * Acts as one callback with two behaviours, chosen by a kind that each constructor fixes. Kind 0
 * takes a Boolean and either continues a bench or cable read on the activity or reports an
 * IOException. Kind 1 takes a LinearLayout and fills it with the engine swap controls of a
 * SwapsDialog. The constructor arguments are stored in generic Object fields and cast back in b(),
 * so each branch relies on the constructor that built it. Kind 1 reads the dialog's engine, maf
 * and useB30Manifold fields at call time, so what it adds reflects their values then.
 */
package app.tasks;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Swaps;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.pages.DialogActionTask;
import com.zalrelia.pages.SwapsDialog;
import com.zalrelia.pages.LayoutRefreshAction;
import com.zalrelia.pages.SwapsView$Dme;
import com.zalrelia.ui.ThemeColors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// kind 0 handles the USB permission answer; kind 1 fills the engine swap section
public final class SwapSectionBuilder implements p.l_2 {
    /**
     * Set only by the constructors to 0 or 1; b() treats any value other than 0 as the
     * swap-section branch.
     */
    public final int kind;
    public final Object owner;
    public final Object extra;
    public final boolean flag;
    public final Object callback;
    public final Object fallback;

    public SwapSectionBuilder(MainActivity owner, functions.Callback extra, boolean flag, functions.Action callback, functions.Callback fallback) {
        this.kind = 0;
        this.owner = owner;
        this.extra = extra;
        this.flag = flag;
        this.callback = callback;
        this.fallback = fallback;
    }

    /**
     * The argument order differs from the kind 0 constructor. Here fallback holds the LinearLayout
     * container and callback holds the q.n_2 value.
     */
    public SwapSectionBuilder(boolean flag, SwapsDialog owner, SwapsView$Dme extra, LinearLayout fallback, q.n_2 callback) {
        this.kind = 1;
        this.flag = flag;
        this.owner = owner;
        this.extra = extra;
        this.fallback = fallback;
        this.callback = callback;
    }

    @Override
    public final Object b(Object arg) {
        int kind = this.kind;
        Object capture3 = this.callback;           // functions.Action / runtime.Ref
        Object capture4 = this.fallback;           // functions.Callback / LinearLayout
        Object capture0 = this.extra;              // functions.Callback / SwapsView$Dme
        Object capture1 = this.owner;              // MainActivity / SwapsDialog
        boolean capture2 = this.flag;

        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) capture1;
                functions.Callback continuation = (functions.Callback) capture0;
                functions.Action finisher = (functions.Action) capture3;
                functions.Callback noFn = (functions.Callback) capture4;

                // Unboxing expects a non-null Boolean; a null arg throws NullPointerException
                // here.
                boolean granted = (Boolean) arg;
                if (granted) {
                    activity.startBenchOrCableRead(continuation, capture2, finisher, noFn);
                } else {
                    activity.logMessage("USB permission denied");
                    IOException denied = new IOException("USB permission denied");
                    // Because finisher sits in finally, the denial path runs it even when the
                    // continuation throws. On the granted path it is handed to
                    // startBenchOrCableRead instead.
                    try {
                        continuation.invoke(denied);
                    } finally {
                        finisher.perform();
                    }
                }
                return kotlin.Unit.INSTANCE;
            }

            default: {
                SwapsDialog definitions = (SwapsDialog) capture1;
                SwapsView$Dme currentTarget = (SwapsView$Dme) capture0;
                LinearLayout container = (LinearLayout) capture4;
                q.n_2 callback = (q.n_2) capture3;

                LinearLayout section = (LinearLayout) arg;
                // Throws if the section is null, before anything is added.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(section, "$this$section");
                if (capture2) {
                    TextView hint = ViewFactory.bodyText(definitions.ui, "Engine swap or only parts, it works the same: pick the engine that's in the car now, then the parts on it. Kept your B25 and fitted a B30 intake cam? Pick M54B25, then the M54B30 cam.", 12.5f, ThemeColors.textSecondary, 8);
                    section.addView(hint, definitions.ui.marginParams(2));
                }
                // Exactly one of three states is rendered: no DME picked, a DME whose swap tunes
                // are not ready, or the engine picker with its follow-on controls.
                if (currentTarget == null) {
                    TextView need = ViewFactory.bodyText(definitions.ui, "Pick the DME first.", 13.0f, ThemeColors.textSecondary, 8);
                    section.addView(need, definitions.ui.marginParams(4));
                } else if (!currentTarget.getReady()) {
                    TextView wip = ViewFactory.bodyText(definitions.ui, TextHelper.concatStrings(currentTarget.getLabel(), " swap tunes are being built. The tables that carry over are being checked one by one against the stock tunes, so it's a real tune when it lands, not a guess."), 13.0f, ThemeColors.cautionAmber, 8);
                    section.addView(wip, definitions.ui.marginParams(4));
                } else {
                    // engine buttons, three per row
                    ArrayList rows = collections.ListChunker.chunked(collections.ArrayLists.toList(Swaps.Engine.values()), 3);
                    // Example: seven engines give rows of 3, 3 and 1, each added as its own wrap
                    // row with margin 4.
                    for (Object row : rows) {
                        Iterable rowEngines = (List) row;
                        ArrayList buttons = new ArrayList<>(collections.CollectionSizes.expectedSize(rowEngines));

                        for (Object element : rowEngines) {
                            Swaps.Engine choice = (Swaps.Engine) element;
                            String textSnapshot = choice.getLabel();

                            // A button is drawn selected when its engine is the dialog's current
                            // engine. Its click runs DialogActionTask with code 15, carrying the
                            // chosen engine, the container and the callback.
                            View it = definitions.ui.choiceButton(textSnapshot, definitions.engine == choice, ThemeColors.secondaryOrange, 1.0f, new DialogActionTask(definitions, choice, container, callback, 15));
                            // The content description tags each button with the enum constant
                            // name, which stays the same even if the shown text changes.
                            it.setContentDescription("swapengine:" + choice.name());
                            buttons.add(it);
                        }
                        // Arrays.copyOf makes a fresh array for the createWrapRow varargs call.
                        Button[] buttonArray = (Button[]) buttons.toArray(new Button[0]);
                        section.addView(SwapsDialog.createWrapRow(definitions, Arrays.copyOf(buttonArray, buttonArray.length)), definitions.ui.marginParams(4));
                    }

                    Swaps.Engine engine = definitions.engine;
                    ViewFactory factory = definitions.ui;
                    // Parts and tune options appear only after an engine is chosen; the parts
                    // section gets a LayoutRefreshAction with code 0.
                    if (engine != null) {
                        SwapsDialog.fillPartsSection(section, definitions, engine, new LayoutRefreshAction(container, definitions, callback, 0));
                        // The start-from choice appears only when an engine other than M54B30 is
                        // paired with the B30 MAF. useB30Manifold decides which of the two buttons
                        // is shown as selected, and the buttons trigger LayoutRefreshAction codes
                        // 1 and 2.
                        if (engine != Swaps.Engine.M54B30 && definitions.maf == Swaps.Maf.B30) {
                            TextView stockLabel = ViewFactory.heading(factory, "Start from");
                            section.addView(stockLabel);
                            LinearLayout tuneRow = SwapsDialog.createWrapRow(definitions, definitions.ui.choiceButton(TextHelper.concatStrings(engine.getLabel(), " tune"), !definitions.useB30Manifold, ThemeColors.primaryOrange, 1.0f, new LayoutRefreshAction(definitions, container, callback, 1)), definitions.ui.choiceButton("M54B30 tune (whole B30 intake fitted)", definitions.useB30Manifold, ThemeColors.primaryOrange, 1.0f, new LayoutRefreshAction(definitions, container, callback, 2)));
                            section.addView(tuneRow);
                            TextView why = ViewFactory.bodyText(factory, "With the B30 intake manifold, throttle and MAF on the car, the B30 tune matches that hardware (throttle feel, DISA). Your engine's cam settings get put in either way.", 12.0f, ThemeColors.textSecondary, 8);
                            section.addView(why, factory.marginParams(2));
                        }
                        String note = engine.getNote();
                        // The engine note is hidden when it is empty or when the B30 manifold tune
                        // is chosen.
                        String shownNote = note.length() > 0 && !definitions.useB30Manifold ? note : null;
                        if (shownNote != null) {
                            TextView info = ViewFactory.bodyText(factory, "ℹ ".concat(shownNote), 12.0f, ThemeColors.textSecondary, 8);
                            section.addView(info, factory.marginParams(4));
                        }
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
