/*
 * Click handler for two dialogs, chosen by which constructor built it. Kind 0 serves a
 * preview-mode picker: a click dismisses the dialog kept in a q.n_2 holder and, only when index
 * differs from the current mode, calls setPreviewMode. Kind 1 asks a DynoCarDialog to show the
 * dialog for the mod at index.
 */
package app.tasks;

import android.app.AlertDialog;
import android.view.View;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Mod;
import com.zalrelia.pages.DynoCarDialog;

public final class DialogClickListener2 implements View.OnClickListener {
   public final int kind;
    public final Object activity;
    public final int index;
    public final Object holder;


   public DialogClickListener2(int index, MainActivity activity, q.n_2 holder) {
      this.kind = 0;
      this.index = index;
      this.activity = activity;
      this.holder = holder;
   }
    public DialogClickListener2(DynoCarDialog activity1, int i, Mod mod) {
        super();
        this.kind = 1;
        this.activity = activity1;
        this.index = i;
        this.holder = mod;
    }

    @Override
    public final void onClick(View view) {
        Object dialog;
        DynoCarDialog carDialog;
        switch(this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity)this.activity;
                q.n_2 dialogRef = (q.n_2) this.holder;
                // Picking the mode that is already active just closes the dialog, without calling
                // setPreviewMode.
                if(this.index != mainActivity.getPreviewMode()) {
                    dialog = dialogRef.b;
                    if(dialog == null) {
                        // Raises Kotlin's uninitialized-property error if the holder never got its
                        // dialog, so the cast and dismiss below never see null.
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                        throw null;
                    }
                    ((AlertDialog)dialog).dismiss();
                    mainActivity.setPreviewMode(this.index);
                    return;
                }

                dialog = dialogRef.b;
                if(dialog == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }

                ((AlertDialog)dialog).dismiss();
                return;

            default:
                carDialog = (DynoCarDialog)this.activity;
                carDialog.showModDialog(this.index, (Mod)this.holder);
        }


    }
}
