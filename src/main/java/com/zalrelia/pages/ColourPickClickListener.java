/*
 * A click listener shared by two screens; the constructor's kind decides how the loosely typed
 * fields are cast. Kind 0 toggles a value in a selection set on a Pull that has a run, then
 * refreshes the row highlights through DynoHelper. Any other kind opens a colour dialog: a swatch,
 * three sliders and a hex field all work on one hsv array and one syncing holder, so an edit in
 * one control can update the others. Only the Use colour button passes hsv on to an EditListener.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.tasks.TextHelper;
import com.zalrelia.MainActivity;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.TextFitLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class ColourPickClickListener implements View.OnClickListener {
	public final int kind;
	public final Object page;
	public final Serializable listeners;
	public final int colour;
	public final Object rows;
	public final q.n_2 holder;
	public final Serializable extras;
	public final Object device;

	public ColourPickClickListener(Object page, Serializable listeners, int colour, Object rows, q.n_2 holder, Serializable extras, Object device, int kind) {
		this.kind = kind;
		this.page = page;
		this.listeners = listeners;
		this.colour = colour;
		this.rows = rows;
		this.holder = holder;
		this.extras = extras;
		this.device = device;
	}

	@Override
	public final void onClick(View it) {
		switch (kind) {
			case 0: {
				Pull draft = (Pull) page;
				LinkedHashSet colourSet = (LinkedHashSet) listeners;
				ArrayList selectable = (ArrayList) rows;
				ArrayList layout = (ArrayList) extras;
				DynoHelper notifier = (DynoHelper) device;
				// Without a run, the click changes nothing.
				if (draft.run != null) {
					int selected = colour;
					// Toggle the entry; at most three stay selected, the oldest one drops out.
					if (!colourSet.remove(selected)) {
						if (colourSet.size() >= 3) {
							colourSet.remove(e.q_2.F0(colourSet));
						}
						colourSet.add(selected);
					}
					DynoHelper.updateRowHighlights(selectable, holder, colourSet, layout, notifier);
				}
				return;
			}
			default: {
				MainScreen mainScreen = (MainScreen) page;
				String message = (String) listeners;
				functions.ResultCallback callback = (functions.ResultCallback) rows;
				q.n_2 listener = (q.n_2) extras;
				TextFitLinearLayout pad = (TextFitLinearLayout) device;
				EditListener editListener = new EditListener(callback, holder, listener, pad, mainScreen);
				// Color.colorToHSV fills hue in degrees and saturation and value as fractions from
				// 0 to 1; every slider listener and the hex watcher get this same array.
				float[] hsv = new float[3];
				Object[] objArr = new Object[1];
				int selectedValue = colour;
				Color.colorToHSV(selectedValue, hsv);
				ViewFactory su = mainScreen.viewFactory;
				ViewGroup box = su.createGroup(20, 8);
				MainActivity activity = mainScreen.activity;
				View swatch = new View(activity);
				box.addView(swatch, new LinearLayout.LayoutParams(-1, su.dp(56)));
				// The mask drops the alpha byte so the hex field shows six digits, e.g. 0xFFFF8A1C
				// shows as FF8A1C.
				objArr[0] = selectedValue & 0xffffff;
				EditText hex = ViewFactory.createEditText$default(su, "Hex, e.g. FF8A1C", String.format("%06X", Arrays.copyOf(objArr, 1)), 4);
				q.j_2 syncing = new q.j_2();
				ArrayList bars = new ArrayList<>();
				d.b_2[] sliders = new d.b_2[3];
				Integer hueMax = 360;
				sliders[0] = new d.b_2("Colour", hueMax);
				Integer percentMax = 100;
				sliders[1] = new d.b_2("Strength", percentMax);
				sliders[2] = new d.b_2("Brightness", percentMax);
				Iterator iterator = e.o.n0(sliders).iterator();
				int index = 0;
				// index follows slider order (0 hue, 1 strength, 2 brightness), which matches the
				// hsv array positions; for example, a saturation of 0.5 starts the Strength bar at
				// 50.
				while (iterator.hasNext()) {
					d.b_2 slider = (d.b_2) iterator.next();
					String title = (String) slider.a;
					int max = ((Number) slider.b).intValue();
					TextView label = ViewFactory.label(su, title);
					label.setPadding(0, su.dp(12), 0, 0);
					box.addView(label);
					SeekBar seek = new SeekBar(activity);
					seek.setMax(max);
					// Hue is in degrees, saturation and value in percent.
					seek.setProgress(index == 0 ? (int) hsv[0] : (int) (hsv[index] * 100));
					seek.setOnSeekBarChangeListener(new HsvSliderListener(hsv, index, swatch, syncing, hex, mainScreen));
					bars.add(seek);
					box.addView(seek);
					index++;
				}
				// The hex field goes below the sliders, and its watcher receives the list of seek
				// bars.
				box.addView(hex);
				hex.addTextChangedListener(new HexColorWatcher(syncing, hsv, bars, swatch, hex, mainScreen));
				// Paints the swatch once before any edit, so it shows the starting colour.
				MainScreen.applyColorSwatch(swatch, syncing, hex, mainScreen, hsv, false);

				AlertDialog.Builder dialog = TextHelper.titledAlertBuilder(activity, message);
				ScrollView scroll = new ScrollView(activity);
				scroll.addView(box);
				// Cancel has no listener, so only Use colour passes the edited hsv values on.
				dialog.setView(scroll).setPositiveButton("Use colour", new DialogActionListener2(editListener, hsv, 6)).setNegativeButton("Cancel", null).show();
				return;
			}
		}
	}
}
