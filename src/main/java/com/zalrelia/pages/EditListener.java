/*
 * Serves as a single callback for five unrelated UI events, picked by the kind that each
 * constructor sets. The six Object fields hold different types per kind, and invoke casts them
 * back in the matching branch, so a constructor and its branch must agree on which field holds
 * what. Kind 0 opens an editor dialog for a tapped gauge or LCD field, 1 shows a picked car, 2
 * applies a picked theme, 3 adds a gauge to the skin, and 4 builds the swap-parts section with a
 * summary of what would change. b simply forwards to invoke.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ChannelEntry;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinLayout;
import com.zalrelia.core.SkinLayoutKt;
import com.zalrelia.core.SwapSet;
import com.zalrelia.core.Swaps;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.GaugeTheme;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemePalette;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import functions.ResultAction;
import functions.ResultCallback;
import app.tasks.StringUtils;
import app.tasks.UiTask;
import refs.Ref;

public final class EditListener implements ResultCallback, p.l_2 {
    /**
     * Selects the branch of invoke and is fixed by the constructor used (0 to 4); kind 4 is
     * handled by the default branch.
     */
    public final int kind;
    public final Object owner;
    public final Object source;
    public final Object state;
    public final Object view;
    public final Object target;

    /**
     * Kind 3: adds a gauge with the look passed to invoke, then reapplies the skin.
     */
    public EditListener(DynoHelper skinLayout, String gaugeId, String slot, MainScreen screen, Skin skin) {
        kind = 3;
        source = skinLayout;
        view = gaugeId;
        target = slot;
        owner = screen;
        state = skin;
    }

    /**
     * Kind 4: builds the swaps parts section; engine may be null, and swapSet is what the current
     * picks are compared against.
     */
    public EditListener(Swaps.Engine engine, SwapsDialog page, SwapSet swapSet, LinearLayout partsView, q.n_2 pickRef) {
        kind = 4;
        owner = engine;
        source = page;
        state = swapSet;
        view = partsView;
        target = pickRef;
    }

    /**
     * Kind 0: opens the editor for the gauge or field id passed to invoke.
     */
    public EditListener(MainScreen screen, UiTask task, LinearLayout hint, Skin skin, ClusterView cluster) {
        kind = 0;
        owner = screen;
        source = task;
        view = hint;
        state = skin;
        target = cluster;
    }

    /**
     * Kind 2: themeFor maps a list index to a GaugeTheme; renderRef holds an action that is rerun
     * after the theme changes.
     */
    public EditListener(ResultCallback themeFor, Ref themeRef, Ref renderRef, TextFitLinearLayout list, MainScreen screen) {
        kind = 2;
        source = themeFor;
        view = themeRef;
        state = renderRef;
        target = list;
        owner = screen;
    }

    /**
     * Kind 1: stores the car passed to invoke in carRef and refreshes the two text views.
     */
    public EditListener(Ref carRef, MainScreen screen, TextView firstView, TextView secondView, Ref otherRef) {
        kind = 1;
        source = carRef;
        owner = screen;
        view = firstView;
        state = secondView;
        target = otherRef;
    }

    @Override
    public final Object b(Object o) {
        return invoke(o);
    }

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            case 0: {
                MainScreen screen = (MainScreen) owner;
                UiTask task = (UiTask) source;
                View hint = (LinearLayout) view;
                Skin skin = (Skin) state;
                ClusterView cluster = (ClusterView) target;
                String id = (String) o;
                // Cancels the pending task and hides the hint before any dialog opens.
                screen.handler.removeCallbacks(task);
                hint.setVisibility(8);
                ViewFactory views = screen.views;
                MainActivity activity = screen.activity;
                DynoHelper skinLayout = screen.skinConfig;
                if (skinLayout != null) {
                    // An id found as an LCD block gets the field dialog; otherwise an id found as
                    // a channel gauge gets the gauge editor; an id matching neither opens nothing.
                    if (skinLayout.findBlockById(id) != null) {
                        DynoHelper current = screen.skinConfig;
                        if (current != null) {
                            ChannelEntry field = current.findBlockById(id);
                            if (field != null) {
                                ViewGroup group = views.column(18, 6);
                                // Filled only after show() returns, so the buttons built below
                                // receive this holder, since the dialog does not exist yet when
                                // they are made.
                                q.n_2 dialogRef = new q.n_2();
                                group.addView(MainScreen.makeButton(screen, "Change channel", ThemeColors.accentBlue,
                                        new app.tasks.UiActionTask(dialogRef, screen, field, current, skin)), views.topMargin(0));
                                // The gear setup button appears only for a GEARC channel and only
                                // while no gear setup exists.
                                if ("GEARC".equals(field.channelName) && screen.gearSetup == null) {
                                    group.addView(MainScreen.makeButton(screen, "\u2699 Set up gear", ThemeColors.cautionAmber,
                                            new GearSetupListener(dialogRef, screen, 1)), views.topMargin(8));
                                }
                                ViewGroup row = views.row();
                                // The two move actions differ only in their last argument, paired
                                // with the left and right buttons.
                                SaveAndRefreshAction moveLeft = new SaveAndRefreshAction(current, id, screen, skin, 0);
                                row.addView(MainScreen.makeButton(screen, "\u25c0 Move", ThemeColors.textSecondary, moveLeft),
                                        views.weighted(1.0F, 6));
                                SaveAndRefreshAction moveRight = new SaveAndRefreshAction(current, id, screen, skin, 1);
                                row.addView(MainScreen.makeButton(screen, "Move \u25b6", ThemeColors.textSecondary, moveRight),
                                        views.weighted(1.0F, 0));
                                group.addView(row, views.topMargin(8));
                                group.addView(MainScreen.makeButton(screen, "\ud83d\uddd1 Remove this field", ThemeColors.alertRed,
                                        new DialogDismissTask2(current, id, screen, skin, dialogRef, 1)), views.topMargin(16));
                                AlertDialog dialog = new AlertDialog.Builder(activity)
                                        .setTitle("LCD field: " + screen.displayName(screen.channelTitle(field.channelName)))
                                        .setView(group)
                                        .setPositiveButton("Done", null).show();
                                dialogRef.b = dialog;
                                // Recorded on the screen as the dialog it currently has open.
                                screen.openDialog = dialog;
                            }
                        }
                    } else if (skinLayout.findChannelById(id) != null) {
                        LinearLayout content = views.column(18, 6);
                        q.n_2 dialogRef = new q.n_2();
                        AlertDialog.Builder builder = StringUtils.titledAlertBuilder(activity, " ");
                        // The editor content is wrapped in a ScrollView so long editors stay
                        // reachable inside the dialog.
                        ScrollView scroll = new ScrollView(activity);
                        scroll.addView(content);
                        Dialog dialog = builder.setView(scroll).setPositiveButton("Done", null).show();
                        dialogRef.b = dialog;
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // Let the editor's text fields take focus and bring up the keyboard.
                            window.clearFlags(131080);
                        }
                        Window window1 = ((AlertDialog) dialogRef.b).getWindow();
                        if (window1 != null) {
                            window1.setSoftInputMode(16);
                        }
                        screen.openDialog = (AlertDialog) dialogRef.b;
                        // The editor is built after the dialog is shown, so it fills content that
                        // is already on screen and gets a dialogRef that already holds the dialog.
                        MainScreen.buildGaugeEditor(content, screen, skinLayout, dialogRef, id, cluster, skin);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                Ref carRef = (Ref) source;
                MainScreen screen = (MainScreen) owner;
                TextView firstView = (TextView) view;
                TextView secondView = (TextView) state;
                Ref otherRef = (Ref) target;
                // The picked car replaces the previous one before the info views are redrawn from
                // carRef.
                carRef.element = (DynoCar) o;
                MainScreen.showCarInfo(carRef, screen, firstView, secondView, otherRef);
                break;
            }
            case 2: {
                ResultCallback themeFor = (ResultCallback) source;
                Ref themeRef = (Ref) view;
                Ref renderRef = (Ref) state;
                TextFitLinearLayout list = (TextFitLinearLayout) target;
                MainScreen screen = (MainScreen) owner;
                Integer index = (Integer) o;
                // Resolves the tapped index to a theme, keeps it in themeRef, applies it, rebuilds
                // the list and then runs the action held in renderRef; this order puts the new
                // theme in place before anything is redrawn.
                GaugeTheme theme = (GaugeTheme) themeFor.invoke(index);
                ((q.n_2) themeRef).b = theme;
                ThemePalette.applyTheme(theme);
                MainScreen.refreshThemeList(list, screen);
                ((p.Action) ((q.n_2) renderRef).b).invoke();
                break;
            }
            case 3: {
                DynoHelper skinLayout = (DynoHelper) source;
                String gaugeId = (String) view;
                String slot = (String) target;
                MainScreen screen = (MainScreen) owner;
                Skin skin = (Skin) state;
                SkinLayout.Look skinLayout$Look = (SkinLayout.Look) o;
                // The skin is reapplied only when addGauge returns non-null; otherwise nothing on
                // screen changes.
                if (SkinLayoutKt.addGauge(skinLayout, gaugeId, slot, skinLayout$Look) != null) {
                    screen.applySkin(skin, null);
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Swaps.Engine engine = (Swaps.Engine) owner;
                SwapsDialog page = (SwapsDialog) source;
                ViewFactory views = page.ui;
                SwapSet swapSet = (SwapSet) state;
                LinearLayout partsView = (LinearLayout) view;
                q.n_2 pickRef = (q.n_2) target;
                LinearLayout section = (LinearLayout) o;
                // Without a known engine, only an explanation is shown and no parts list or change
                // summary is built.
                if (engine == null) {
                    section.addView(ViewFactory.textView(views,
                            "This tune doesn't match a stock engine, so Optimize can't tell what to start from. Use Engine & DME swaps and pick your engine.",
                            13.0F, ThemeColors.textSecondary, 8), views.topMargin(4));
                } else {
                    section.addView(ViewFactory.textView(views,
                            "Tap the parts that are different from what your tune is set for.", 12.5F,
                            ThemeColors.textSecondary, 8), views.topMargin(2));
                    SwapsDialog.fillPartsSection(section, page, engine, new LayoutRefreshAction(partsView, page, pickRef, 3));
                    if (swapSet != null) {
                        Integer injectorCc = swapSet.code;
                        if (injectorCc != null) {
                            int intValue = injectorCc.intValue();
                            // The two stock sizes are cleared so the warning shows only for other
                            // sizes; for example a code of 440 prints "about 440 cc injectors",
                            // while 237 prints nothing.
                            if (intValue == 237 || intValue == 254) {
                                injectorCc = null;
                            }
                            if (injectorCc != null) {
                                section.addView(ViewFactory.textView(views,
                                        "Your tune's fuel looks set for about " + injectorCc.intValue()
                                                + " cc injectors. Only the stock 237 and 254 cc ones can be picked here.",
                                        12.0F, ThemeColors.cautionAmber, 8), views.topMargin(4));
                            }
                        }
                    }
                    // Collects the parts where the current picks differ from swapSet; with swapSet
                    // null every pick is compared against null and injectors always count as
                    // changed.
                    List<String> changes = new ArrayList<>(10);
                    if ((swapSet != null ? swapSet.maf : null) != page.maf) {
                        changes.add("air flow meter");
                    }
                    if (swapSet != null) {
                        Integer injectorCc = swapSet.code;
                        int picked = page.injectorSize;
                        // A tune with no injector code counts as a change whatever size is picked.
                        if (injectorCc == null || injectorCc.intValue() != picked) {
                            changes.add("injectors");
                        }
                    } else {
                        changes.add("injectors");
                    }
                    Swaps.Manifold manifold = swapSet != null ? swapSet.manifold : null;
                    Swaps.Manifold pickedManifold = page.manifold;
                    // With no manifold picked, the default is B30 when useB30Manifold is set or
                    // the engine is M54B30, else SMALL; for example an M54B30 with no pick against
                    // a tune on SMALL adds "intake manifold".
                    if (pickedManifold == null) {
                        if (!page.useB30Manifold && engine != Swaps.Engine.M54B30) {
                            pickedManifold = Swaps.Manifold.SMALL;
                        } else {
                            pickedManifold = Swaps.Manifold.B30;
                        }
                    }
                    if (manifold != pickedManifold) {
                        changes.add("intake manifold");
                    }
                    if ((swapSet != null ? swapSet.cam : null) != page.cam) {
                        changes.add("intake cam");
                    }
                    // An empty list means nothing differs; otherwise the parts are joined in the
                    // order checked, such as "Changing: injectors, intake cam."
                    section.addView(views.label(changes.isEmpty() ? "Same parts as your tune now."
                            : "Changing: " + String.join(", ", changes) + ".", 13.0F,
                            ThemeColors.textPrimary, true), views.topMargin(8));
                }
                return kotlin.Unit.INSTANCE;
            }
        }
        // Reached after kinds 1 and 2, which break instead of returning.
        return kotlin.Unit.INSTANCE;
    }
}
