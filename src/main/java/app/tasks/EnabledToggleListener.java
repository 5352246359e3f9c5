/*
 * Keeps a button's enabled state in step with a compound button, enabling it whenever the control
 * becomes checked and disabling it whenever it is unchecked.
 */
package app.tasks;

import android.widget.Button;
import android.widget.CompoundButton;

import com.zalrelia.MainActivity;

import java.util.Set;

public final class EnabledToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Button button;

    public EnabledToggleListener(Button button) {
        this.button = button;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Set set = MainActivity.previewKeys;
        this.button.setEnabled(z);
    }
}
