/*
 * Applies a chosen VE source when a() runs. The choice goes into sourceRef before anything else
 * and is then persisted, so applyVeSource and refreshEditor, which both receive sourceRef, already
 * work with the new value. Every other field is handed through unchanged to those two calls, in a
 * different argument order for each. Nothing is returned but Unit.
 */
package com.zalrelia.pages;

import android.widget.TextView;

import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.ui.TextFitLinearLayout;

import java.util.List;

/**
 * Switches the map editor to the chosen VE source: keeps it in the shared holder, saves it as
 * the {@code veSource} setting and redraws the editor with it.
 */
public final class SaveAndRefreshAction2 implements p.a_2 {
  public final q.n_2 sourceRef;
  public final MapEditor$VeSource value;
  public final MapEditor cell;
  public final TextFitLinearLayout documentHolder;
  public final List rows;
  public final boolean succeed;
  public final Ds2Logger$Mode mode;
  public final q.n_2 ref1;
  public final q.m_2 intRef;
  public final int newValue;
  public final int maxValue;
  public final q.n_2 captured;
  public final String label;
  public final q.k_2 holder1;
  public final q.k_2 holder2;
  public final TextView statusView;

  public SaveAndRefreshAction2(q.n_2 sourceRef, MapEditor$VeSource value, MapEditor cell,
      TextFitLinearLayout documentHolder, List rows, boolean succeed, Ds2Logger$Mode mode,
      q.n_2 ref1, q.m_2 intRef, int newValue, int maxValue, q.n_2 captured, String label,
      q.k_2 holder1, q.k_2 holder2, TextView statusView) {
    this.sourceRef = sourceRef;
    this.value = value;
    this.cell = cell;
    this.documentHolder = documentHolder;
    this.rows = rows;
    this.succeed = succeed;
    this.mode = mode;
    this.ref1 = ref1;
    this.intRef = intRef;
    this.newValue = newValue;
    this.maxValue = maxValue;
    this.captured = captured;
    this.label = label;
    this.holder1 = holder1;
    this.holder2 = holder2;
    this.statusView = statusView;
  }

  @Override
  public Object a() {
    sourceRef.b = value;
    // The setting is stored as the enum constant's name and written asynchronously by apply(), so
    // reading it back relies on the same constant names.
    cell.activity.getPrefs().edit().putString("veSource", value.name()).apply();
    // applyVeSource runs first, and refreshEditor then redraws using the same shared holders and
    // settings.
    MapEditor.applyVeSource(newValue, maxValue, statusView, mode, cell, documentHolder, label,
        rows, holder1, holder2, intRef, sourceRef, ref1, captured, succeed);
    MapEditor.refreshEditor(cell, rows, sourceRef, succeed, mode, ref1, intRef, newValue,
        maxValue, captured, label, holder1, holder2, statusView);
    return kotlin.Unit.INSTANCE;
  }
}
