/*
 * Deferred action that, when a() is invoked, shows either the pro code or the register code for a
 * MainActivity in the given TextView, then returns Unit. The super call passes showCode with a
 * descriptor string chosen by kind: 1 gives the register variant and any other kind gives the pro
 * variant.
 */
package app.tasks;

import android.widget.TextView;

import com.zalrelia.MainActivity;

public final class ShowCodeAction extends q.e_2 implements p.a_2 {
    public final int kind;
    public final MainActivity activity;
    public final TextView view;

    public ShowCodeAction(MainActivity activity, TextView view, int kind) {
        super(0, q.g_2.class, "showCode", kind == 1 ? "showRegister$showCode(Lcom/zalrelia/MainActivity;Landroid/widget/TextView;)V" : "showPro$showCode(Lcom/zalrelia/MainActivity;Landroid/widget/TextView;)V");
        this.kind = kind;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final Object a() {
        int kind = this.kind;
        MainActivity activity = this.activity;
        TextView view = this.view;
        // a() splits on 0 versus anything else: kind 0 calls showProCode and every other kind
        // calls showRegisterCode.
        switch (kind) {
            case 0:
                MainActivity.showProCode(activity, view);
                return kotlin.Unit.INSTANCE;
            default:
                MainActivity.showRegisterCode(activity, view);
                return kotlin.Unit.INSTANCE;
        }
    }
}
