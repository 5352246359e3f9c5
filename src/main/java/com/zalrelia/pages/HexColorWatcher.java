/*
 * Keeps a hue/saturation/value colour picker in step with a hex text field. After each edit the
 * text is cleaned and, when it is six characters that parse in base 16, turned into an opaque
 * colour whose HSV values move the three sliders and go to MainScreen.updateColorPreview together
 * with the shared flag holder.
 */
package com.zalrelia.pages;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.util.ArrayList;

public final class HexColorWatcher implements TextWatcher {
    public final q.j_2 lock;
    public final float[] hsv;
    public final ArrayList sliders;
    public final View preview;
    public final EditText hexField;
    public final MainScreen screen;

    public HexColorWatcher(q.j_2 booleanHolder, float[] fArr, ArrayList arrayList, View view, EditText editText, MainScreen mainScreen) {
        this.lock = booleanHolder;
        this.hsv = fArr;
        this.sliders = arrayList;
        this.preview = view;
        this.hexField = editText;
        this.screen = mainScreen;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        q.j_2 booleanHolder = this.lock;
        // While the holder's a flag is set, edits are not parsed.
        if (booleanHolder.a) {
            return;
        }
        String removePrefix = w.g_2.Q(w.g_2.e0(editable.toString()).toString(), "#");
        // Anything but exactly six characters, such as a half-typed value, is ignored.
        if (removePrefix.length() != 6) {
            return;
        }
        Number parseRadixOrNull = w.n_2.t(16, removePrefix);
        if (parseRadixOrNull != null) {
            // an RRGGBB value moves the hue, saturation and value sliders to match
            int color = (int) (parseRadixOrNull.longValue() | 0xff000000L);
            float[] hsv = this.hsv;
            Color.colorToHSV(color, hsv);
            ArrayList sliders = this.sliders;
            ((SeekBar) sliders.get(0)).setProgress((int) hsv[0]);
            ProgressBar bar = (SeekBar) sliders.get(1);
            // Hue goes to slider 0 in whole degrees, while saturation and value (0 to 1) become
            // percentages, so 1.0 sets progress 100 and 30.1 degrees sets 30.
            float saturation = hsv[1];
            float percent = 100;
            bar.setProgress((int) (saturation * percent));
            ((SeekBar) sliders.get(2)).setProgress((int) (hsv[2] * percent));
            MainScreen.updateColorPreview(this.preview, booleanHolder, this.hexField, this.screen, hsv, true);
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
