/*
 * Adapts MainActivity.refreshPhonesList into a one-argument callback. The dialog, layout, text
 * view, activity, key and dialog reference are captured at construction. Each call with a
 * SectionBase result forwards all of them together with that result and returns Unit.
 */
package app.tasks;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.SectionBase;

public final class KeyDrawAction extends q.e_2 implements p.l_2 {
    public final AlertDialog dialog;
    public final TextView textView;
    public final LinearLayout layout;
    public final MainActivity activity;
    public final q.n_2 dialogRef;
    public final AccessKey key;

    public KeyDrawAction(AlertDialog dialog, LinearLayout layout, TextView view, MainActivity a, AccessKey key, q.n_2 dialogRef) {
        // Passes arity 1, an owner class, a name and a JVM method descriptor to the superclass;
        // the descriptor string is only data here.
        super(1, q.g_2.class, "draw", "showYourKey$draw(Landroid/app/AlertDialog;Landroid/widget/TextView;Landroid/widget/LinearLayout;Lcom/zalrelia/MainActivity;Lkotlin/jvm/internal/Ref$ObjectRef;Lcom/zalrelia/core/License$Key;Lcom/zalrelia/core/License$PhonesResult;)V");
        this.dialog = dialog;
        this.textView = view;
        this.layout = layout;
        this.activity = a;
        this.dialogRef = dialogRef;
        this.key = key;
    }

    @Override
    public final Object b(Object p0) {
        SectionBase result = (SectionBase) p0;
        // A null argument throws here, before anything is redrawn.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "p0");
        q.n_2 dialogRef = this.dialogRef;
        AccessKey key = this.key;
        MainActivity a = activity;
        MainActivity.refreshPhonesList(dialog, layout, textView, a, key, result, dialogRef);
        // Unit is returned because the callback's result type is Object.
        return kotlin.Unit.INSTANCE;
    }

    /** The name DialogTask uses for {@link #b}: redraws the phones list with the server's reply. */
    public final void handle(SectionBase result) {
        b(result);
    }
}
