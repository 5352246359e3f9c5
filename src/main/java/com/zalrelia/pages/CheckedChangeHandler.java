/*
 * One listener class serves three kinds of switch, chosen by kind. Kind 0 keeps an "all" switch in
 * step with a map of individual switches, using a shared flag holder as a guard against nested
 * updates. Kind 1 writes a flag definition's on/off state into a data source. Every other kind
 * applies a toggle preset, after checks for a block reason, a registration when turning on, and an
 * optional warning dialog. The meaning of owner, first and second depends on kind, so the
 * constructor arguments must match the kind they are built with.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.tasks.DialogClickHandler;

import com.zalrelia.MainActivity;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

// Switch toggle change handlers
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {

    /**
     * Values 0 and 1 select their own branches; any other value falls through to the toggle-preset
     * branch in default.
     */
    public final int kind;
    /**
     * Per kind: 0 expects a FlagHolder, a Switch and a LinkedHashMap of Switches; 1 expects a
     * FileLoader, a TableSpec that is an XdfFlag, and a DataSource; others expect a FileLoader, a
     * Toggle and a TuneData2. A mismatch fails with ClassCastException on the first toggle.
     */
    public final Object owner;
    public final Object first;
    public final Object second;

    public CheckedChangeHandler(Object owner, Object first, Object second, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (kind) {
            case 0:
                runtime.FlagHolder flagHolder = (runtime.FlagHolder) owner;
                Switch allSwitch = (Switch) first;
                LinkedHashMap linkedHashMap = (LinkedHashMap) second;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                // A set flag means a sync through this shared holder is already running, so the
                // nested change is ignored instead of re-entering the loop below.
                if (flagHolder.value) {
                    return;
                }
                flagHolder.value = true;
                Collection<Switch> values = linkedHashMap.values();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                // An empty map leaves allChecked true, so the all switch turns on. Example: three
                // switches with the second off stops the loop at the second and turns the all
                // switch off.
                boolean allChecked = true;
                if (!values.isEmpty()) {
                    Iterator<Switch> iterator = values.iterator();
                    while (iterator.hasNext()) {
                        if (!iterator.next().isChecked()) {
                            allChecked = false;
                            break;
                        }
                    }
                }
                allSwitch.setChecked(allChecked);
                flagHolder.value = false;
                return;
            case 1:
                FileLoader fileLoader = (FileLoader) owner;
                com.zalrelia.core.TableSpec spec = (com.zalrelia.core.TableSpec) first;
                com.zalrelia.core.DataSource dataSource = (com.zalrelia.core.DataSource) second;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(compoundButton, "b");
                // A non-null block reason means edits are refused right now.
                if (fileLoader.blockReason() != null) {
                    // Blocked: undo the toggle without firing this listener again.
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(!checked);
                    fileLoader.showBlockedMessage();
                    // The listener detached above is not reattached in this handler; the refresh
                    // runs after the revert and the message.
                    fileLoader.refreshFlags();
                } else {
                    // The cast needs the spec to be an XdfFlag at runtime, even though the caller
                    // passes a TableSpec.
                    com.zalrelia.core.XdfFlag flagSpec = (com.zalrelia.core.XdfFlag) spec;
                    // The value is written first, then "title: ON" or "title: OFF" is logged, then
                    // the loader is told a value changed.
                    flagSpec.writeFlag(dataSource, checked);
                    fileLoader.activity.logMessage(flagSpec.title + ": " + (checked ? "ON" : "OFF"));
                    fileLoader.onValueChanged();
                }
                return;
            default:
                final FileLoader loader = (FileLoader) owner;
                final com.zalrelia.core.Toggle toggle = (com.zalrelia.core.Toggle) first;
                final String str = toggle.warning;
                final com.zalrelia.core.TuneData2 tuneData2 = (com.zalrelia.core.TuneData2) second;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(compoundButton, "b");
                MainActivity activity = loader.activity;
                // Checks run in order: block reason first, then registration (only when turning
                // on), then the warning.
                if (loader.blockReason() != null) {
                    // Blocked: undo the toggle without firing this listener again.
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(!checked);
                    loader.showBlockedMessage();
                    loader.refreshToggles();
                } else if (checked && !activity.hasRegistration()) {
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(false);
                    activity.showRegistrationKeyDialog();
                    loader.refreshToggles();
                } else if (!checked || str == null) {
                    com.zalrelia.core.ModPresets.apply(tuneData2, toggle, checked);
                    activity.logMessage(toggle.title + ": " + (checked ? "ON" : "OFF"));
                    loader.onValueChanged();
                } else {
                    // The switch keeps its new checked state while the dialog is open; since it
                    // cannot be cancelled, one of the two buttons must close it, and each gets its
                    // own handler with the context it needs.
                    new AlertDialog.Builder(activity).setTitle("Heads up").setMessage(str).setPositiveButton("Turn it on", new DialogClickHandler(tuneData2, toggle, loader, 8)).setNegativeButton("Cancel", new DialogActionListener2(compoundButton, loader, 14)).setCancelable(false).show();
                }
        }
    }
}
