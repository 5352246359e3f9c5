/*
 * Click listener whose kind picks the action. Kind 0 opens the page at the stored index on a
 * MainActivity. Any other kind deletes the mod at that index from the car in a DynoCarDialog and
 * rebuilds the form. The target is cast to the type the kind needs, so a mismatched pair throws
 * ClassCastException on click.
 */
package app.tasks;

import android.view.View;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DynoCar;
import com.zalrelia.pages.DynoCarDialog;

import java.util.ArrayList;

public final class ItemClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final int index;

    public ItemClickListener(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        int index = this.index;
        Object target = this.target;
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                activity.showPage(index);
                return;
            }
            default: {
                DynoCarDialog dialog = (DynoCarDialog) target;
                DynoCar oldCar = dialog.car;
                Iterable mods = oldCar.mods;
                // The old mods list is left as it is and the kept mods go into a new list. An
                // index outside the list, or a negative one, keeps every mod.
                ArrayList kept = new ArrayList<>();
                int position = 0;
                // keep every mod except the one at the clicked index
                for (Object item : mods) {
                    int next = position + 1;
                    if (position < 0) {
                        e.r_2.u0();
                        throw null;
                    }
                    if (position != index) {
                        kept.add(item);
                    }
                    position = next;
                }
                // DynoCar.copy builds a replacement car carrying the new list. The dialog then
                // rebuilds its form from that car, so the removed row disappears.
                dialog.car = DynoCar.copy(oldCar, null, null, null, false, null, false, 0.0D, null, kept, null, 1791);
                dialog.buildForm();
                return;
            }
        }
    }
}
