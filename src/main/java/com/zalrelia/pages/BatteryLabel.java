/*
 * Runnable that writes a battery voltage line into a text view, so it can be posted to the UI
 * thread; a null voltage gives a fallback message instead of a number.
 */
package com.zalrelia.pages;

import android.widget.TextView;

import java.util.Arrays;

public final class BatteryLabel implements Runnable {
    public final int mode;
    public final TextView label;
    public final Double voltage;

    public BatteryLabel(TextView label, Double voltage, int mode) {
        this.mode = mode;
        this.label = label;
        this.voltage = voltage;
    }

    @Override
    public final void run() {
        // Both branches build the same text, so the mode value does not change what is shown.
        switch (mode) {
            case 0:
                {
                    Number d = voltage;
                    // %.1f rounds to one decimal place in the default locale, e.g. 12.46 prints as
                    // "Battery: 12.5 V (from the DME)".
                    String text = d != null ? String.format("Battery: %.1f V (from the DME)", Arrays.copyOf(new Object[]{Double.valueOf(d.doubleValue())}, 1)) : "Battery: the DME didn't say";
                    label.setText(text);
                    return;
                }
            default:
                {
                    Number d = voltage;
                    String text = d != null ? String.format("Battery: %.1f V (from the DME)", Arrays.copyOf(new Object[]{Double.valueOf(d.doubleValue())}, 1)) : "Battery: the DME didn't say";
                    label.setText(text);
                    return;
                }
        }
    }
}
