/*
 * Dialog button handler that copies the name, stat and flag held in shared reference cells into a
 * MapEditor. Mode 0 applies them only when the name is non-null, then marks the editor dirty and
 * refreshes it. Any other mode applies them unconditionally and then branches on the editor's
 * sessionLabel. With no label, it opens the log picker with a GridUpdateCallback. With a label, it
 * clears the session fields, sets changed and dirty, and refreshes.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

import com.zalrelia.MainActivity;

import kotlin.jvm.internal.Ref;

public final class ConfirmStatClickListener implements DialogInterface.OnClickListener {
    /**
     * The cells are read when the button is clicked, not at construction, so the values they hold
     * at click time are the ones applied.
     */
    public final Ref.ObjectRef name;
    public final Ref.ObjectRef stat;
    public final MapEditor screen;
    public final Ref.BooleanRef value;
    // Selects which of the merged bodies runs
    public final int mode;

    public ConfirmStatClickListener(MapEditor mapEditor, Ref.ObjectRef nameRef, Ref.ObjectRef statRef, Ref.BooleanRef flagRef, int i) {
        this.mode = i;
        this.screen = mapEditor;
        this.name = nameRef;
        this.stat = statRef;
        this.value = flagRef;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                String passwordText = (String) this.name.element;
                // With a null name, mode 0 leaves the editor completely untouched.
                if (passwordText != null) {
                    MapEditor mapEditor = this.screen;
                    mapEditor.setName(passwordText);
                    mapEditor.setStat((MapEditor$Stat) this.stat.element);
                    mapEditor.setFlag(this.value.element);
                    mapEditor.dirty = true;
                    mapEditor.refresh();
                    return;
                }
                return;
            default:
                String dtcCode = (String) this.name.element;
                MapEditor mapEditor2 = this.screen;
                // Here the name is applied even when it is null.
                mapEditor2.setName(dtcCode);
                mapEditor2.setStat((MapEditor$Stat) this.stat.element);
                mapEditor2.setFlag(this.value.element);
                String via = mapEditor2.sessionLabel;
                // With no label, the values above are already set on the editor, but this path
                // neither marks it dirty nor refreshes it. The log picker opens instead.
                if (via == null) {
                    MainActivity.showLogPicker(mapEditor2.activity, null, null, new GridUpdateCallback(mapEditor2, 6), 15);
                    return;
                }
                // The label, note and tag are cleared together before the editor is flagged and
                // refreshed.
                mapEditor2.sessionLabel = null;
                mapEditor2.sessionNote = null;
                mapEditor2.sessionTag = null;
                mapEditor2.changed = true;
                mapEditor2.dirty = true;
                mapEditor2.refresh();
                return;
        }
    }
}
