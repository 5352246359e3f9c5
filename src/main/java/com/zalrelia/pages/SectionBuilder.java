/*
 * Callback with two behaviours picked by kind, which is set by the constructor that ran. Kind 0,
 * from the FlashPanel constructor, takes a Boolean and passes it with the stored tune, ident and
 * flag to showConfirmDialog. Kind 1, from the SwapsDialog constructor, fills the LinearLayout it
 * receives with the swap setup section: engine choice rows, a region row, an optional E36 caution,
 * factory ECU buttons and flash notes, or only a hint when flag is false. The three Object fields
 * hold different types per kind and are cast back in b.
 */
package com.zalrelia.pages;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.core.Ms45Ident;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SectionBuilder implements p.l_2 {
    /**
     * Any value other than 0 takes the layout branch.
     */
    public final int kind;
    public final boolean flag;
    public final Object owner;
    public final Object target;
    public final Object callback;

    /**
     * Layout-building variant: flag says whether the choices can be shown yet, and linearLayout
     * and ref are passed on to each choice button's action.
     */
    public SectionBuilder(LinearLayout linearLayout, SwapsDialog definitions, q.n_2 ref, boolean z) {
        this.kind = 1;
        this.flag = z;
        this.owner = definitions;
        this.target = linearLayout;
        this.callback = ref;
    }

    public SectionBuilder(FlashPanel owner, Ms45Tune ms45Tune, Ms45Ident ms45Ident, boolean z) {
        this.kind = 0;
        this.owner = owner;
        this.target = ms45Tune;
        this.callback = ms45Ident;
        this.flag = z;
    }

    @Override // p.l_2
    public final Object b(Object obj) {
        switch (this.kind) {
            case 0: {
                FlashPanel owner = (FlashPanel) this.owner;
                Ms45Tune ms45Tune = (Ms45Tune) this.target;
                Ms45Ident ms45Ident = (Ms45Ident) this.callback;
                // obj must be a Boolean here; it becomes the last argument of showConfirmDialog,
                // after the flag fixed at construction.
                boolean booleanValue = (Boolean) obj;
                owner.showConfirmDialog(ms45Tune, ms45Ident, this.flag, booleanValue);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                SwapsDialog definitions = (SwapsDialog) this.owner;
                LinearLayout linearLayout = (LinearLayout) this.target;
                q.n_2 ref = (q.n_2) this.callback;
                // obj is the container that receives the section; the captured linearLayout is
                // only passed on to button actions.
                ViewGroup viewGroup = (LinearLayout) obj;
                // With flag false only the hint is added and no choices are built.
                if (!this.flag) {
                    viewGroup.addView(ViewFactory.styledText(definitions.ui, "Pick the engine first.", 13.0f,
                            ThemeColors.textSecondary, 8), definitions.ui.rowParams(4));
                } else {
                    List list = definitions.dmeOptions;
                    ViewFactory viewFactory = definitions.ui;
                    // engine choices, three buttons per row
                    ArrayList chunks = e.q_2.A0(list, 3);
                    int size = chunks.size();
                    int i = 0;
                    while (i < size) {
                        Object chunk = chunks.get(i);
                        i++;
                        Iterable iterable = (List) chunk;
                        ArrayList arrayList = new ArrayList<>(e.s.v0(iterable));
                        // Each entry's a is the key compared with selectedEngine to mark the
                        // chosen button and passed to its action, and b is the button text; engine
                        // buttons use LayoutRefresher kind 0, region buttons kind 1.
                        for (d.b_2 pair : (Iterable<d.b_2>) iterable) {
                            String str2 = (String) pair.a;
                            String str3 = (String) pair.b;
                            arrayList.add(definitions.ui.choiceButton(str3, kotlin.jvm.internal.Intrinsics.areEqual(definitions.selectedEngine, str2),
                                    ThemeColors.accentBlue, 1.0f, new LayoutRefresher(definitions, str2, linearLayout, ref, 0)));
                        }
                        Button[] buttonArr = (Button[]) arrayList.toArray(new Button[0]);
                        viewGroup.addView(SwapsDialog.createWrapRow(definitions, Arrays.copyOf(buttonArr, buttonArr.length)), viewFactory.rowParams(4));
                    }
                    // All region choices go into a single wrap row, unlike the engines.
                    Iterable list2 = definitions.regionOptions;
                    ArrayList arrayList2 = new ArrayList<>(e.s.v0(list2));
                    for (d.b_2 pair2 : (Iterable<d.b_2>) list2) {
                        String str4 = (String) pair2.a;
                        String str5 = (String) pair2.b;
                        arrayList2.add(definitions.ui.choiceButton(str5, kotlin.jvm.internal.Intrinsics.areEqual(definitions.selectedRegion, str4),
                                ThemeColors.accentBlue, 1.0f, new LayoutRefresher(definitions, str4, linearLayout, ref, 1)));
                    }
                    Button[] buttonArr2 = (Button[]) arrayList2.toArray(new Button[0]);
                    viewGroup.addView(SwapsDialog.createWrapRow(definitions, Arrays.copyOf(buttonArr2, buttonArr2.length)), viewFactory.rowParams(4));
                    // The caution appears only while E36 is the selected engine.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(definitions.selectedEngine, "E36")) {
                        viewGroup.addView(ViewFactory.styledText(viewFactory,
                                "No E36 came with an MS43: it starts from the Z3 tune (same platform). E36 cars have no CAN cluster, so expect to run the EWS delete.",
                                12.5f, ThemeColors.cautionAmber, 8), viewFactory.rowParams(4));
                    }
                    TextView label = viewFactory.label("It came from the factory with", 13.0f, ThemeColors.textSecondary, true);
                    label.setPadding(0, viewFactory.dp(8), 0, viewFactory.dp(2));
                    viewGroup.addView(label);
                    // One button per SwapsView$Original constant, in declaration order, marked
                    // chosen when it equals originalEcu; each is tagged "swaporiginal:" followed
                    // by the constant's name.
                    SwapsView$Original[] values = SwapsView$Original.values();
                    ArrayList arrayList3 = new ArrayList<>(values.length);
                    for (SwapsView$Original swapsView$Original : values) {
                        Button choiceButton = definitions.ui.choiceButton(swapsView$Original.getLabel(),
                                definitions.originalEcu == swapsView$Original, ThemeColors.accentBlue, 1.0f,
                                new DialogActionTask(definitions, swapsView$Original, linearLayout, ref, 14));
                        choiceButton.setContentDescription("swaporiginal:" + swapsView$Original.name());
                        arrayList3.add(choiceButton);
                    }
                    Button[] buttonArr3 = (Button[]) arrayList3.toArray(new Button[0]);
                    viewGroup.addView(SwapsDialog.createWrapRow(definitions, Arrays.copyOf(buttonArr3, buttonArr3.length)));
                    viewGroup.addView(ViewFactory.sectionHeader(viewFactory, "Before you flash"));
                    viewGroup.addView(SwapsDialog.buildFlashNotes(definitions), viewFactory.rowParams(2));
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
