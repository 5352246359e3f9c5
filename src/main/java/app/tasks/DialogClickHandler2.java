/*
 * One dialog-button listener whose action is chosen by kind. first and second carry the objects
 * that action needs, and each case casts them to its own types, so callers must pass them in the
 * order their kind expects. Kinds 0 to 2 each have their own case, and every other value falls to
 * the default case.
 */
package app.tasks;

import android.content.DialogInterface;

import com.zalrelia.MainActivity;
import com.zalrelia.ui.FileChooser;

import e.q_2;
import p.a_2;
import p.l_2;
import q.j_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public final class DialogClickHandler2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogClickHandler2(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                j_2 flagHolder = (j_2) first;
                a_2 action = (a_2) second;
                Set set = MainActivity.previewKeys;
                // The flag on first is set before action.a() runs, so the action already sees it
                // as true.
                flagHolder.a = true;
                action.a();
                break;
            case 1:
                MainActivity mainActivity = (MainActivity) first;
                l_2 callback = (l_2) second;
                Set set2 = MainActivity.previewKeys;
                // commit() writes synchronously, so all four flash keys are gone from the
                // preferences before the callback receives FALSE.
                mainActivity.getPrefs().edit().remove("flashStartedAt").remove("flashInProgress").remove("flashFamily").remove("flashDme").commit();
                callback.b(Boolean.FALSE);
                break;
            case 2:
                File file = (File) first;
                FileChooser fileChooser = (FileChooser) second;
                MainActivity activity = fileChooser.activity;
                // The chooser is only updated when delete() reports success; on failure the file
                // stays selected and a message is shown.
                if (file.delete()) {
                    TextHelper.logPair("Deleted ", file.getName(), activity);
                    // The selection is keyed by path string and is cleared before
                    // updateConfirmButton, so the button reflects the shrunken selection.
                    fileChooser.selected.remove(file.getPath());
                    fileChooser.updateConfirmButton();
                    fileChooser.reload(false);
                } else {
                    activity.showMessage("Couldn't delete", "Android didn't allow deleting that file.");
                }
                break;
            default:
                ((l_2) first).b(q_2.c1((ArrayList) second));
                break;
        }
    }
}
