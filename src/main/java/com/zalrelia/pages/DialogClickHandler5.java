/*
 * Acts as one click listener for several dialog buttons, with kind picking the action and the four
 * Object fields carrying that action's inputs. The two typed constructors fix kinds 2 and 3, and
 * the generic one takes any kind. With the generic constructor, the caller must pass objects that
 * match the casts of that branch, or onClick fails with a ClassCastException. Kind 0 applies a
 * cluster preset, 1 picks a gauge for a slot, 2 restyles a gauge slot, 3 resets speed calibration,
 * and any other kind opens a map from a file.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ClusterGauges$Preset;
import com.zalrelia.core.ClusterGauges$Slot;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.GearboxProfiles;
import com.zalrelia.core.GridModel;
import com.zalrelia.core.SpeedCalibration;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.GaugeStyle;

import java.util.List;
import java.util.Map;

public final class DialogClickHandler5 implements View.OnClickListener {
   public final int kind;
   public final Object target;
   public final Object style;
   public final Object owner;
   public final Object holder;

   public DialogClickHandler5(GaugeSlot target, GaugeStyle style, MainScreen owner, q.n_2 holder) {
      this.kind = 2;
      this.target = target;
      this.style = style;
      this.owner = owner;
      this.holder = holder;
   }

   /**
    * For kind 3 the roles shift: the LinearLayout goes into holder and the holder reference goes
    * into style, which is where the kind 3 branch reads them back.
    */
   public DialogClickHandler5(MainScreen owner, TextView target, LinearLayout holder, q.n_2 ref) {
      this.kind = 3;
      this.owner = owner;
      this.target = target;
      this.holder = holder;
      this.style = ref;
   }

   public DialogClickHandler5(Object owner, Object target, Object style, Object holder, int kind) {
       this.kind = kind;
      this.owner = owner;
      this.target = target;
      this.style = style;
      this.holder = holder;
   }

   @Override
   public void onClick(View view) {
      Object holder = this.holder;
      Object style = this.style;
      Object target = this.target;
      Object owner = this.owner;
      switch (this.kind) {
         case 0: {
            MainScreen page = (MainScreen)owner;
            ClusterView cluster = (ClusterView)target;
            ClusterGauges$Preset preset = (ClusterGauges$Preset)style;
            LinearLayout layout = (LinearLayout)holder;
            Map<ClusterGauges$Slot, String> slots = preset.getSlots();
            // The preset is applied first, so rebuildLayoutList runs against the cluster as
            // already changed.
            page.applyPreset(cluster, preset.getLabel(), slots);
            MainScreen.rebuildLayoutList(layout, page, cluster);
            return;
         }
         case 1: {
            MainScreen page = (MainScreen)owner;
            ClusterView cluster = (ClusterView)target;
            ClusterGauges$Slot slot = (ClusterGauges$Slot)style;
            LinearLayout layout = (LinearLayout)holder;
            page.pickGauge(cluster, slot, new app.tasks.ActionRunnable3(layout, page, cluster, 7));
            return;
         }
         case 2: {
            GaugeSlot slot = (GaugeSlot)target;
            GaugeStyle st = (GaugeStyle)style;
            MainScreen page = (MainScreen)owner;
            q.n_2 dialogRef = (q.n_2)holder;
            slot.getClass();
            // A null style is rejected here, before the slot is changed, and the getClass() call
            // above likewise throws on a null slot.
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(st, "<set-?>");
            slot.style = st;
            page.saveLayout();
            page.rebuildGrid();
            ((AlertDialog) dialogRef.b).dismiss();
            return;
         }
         case 3: {
            MainScreen page = (MainScreen)owner;
            TextView speedView = (TextView)target;
            LinearLayout layout = (LinearLayout)holder;
            q.n_2 ref = (q.n_2)style;
            List presets = SpeedCalibration.calibrationKeys;
            MainActivity activity = page.activity;
            SharedPreferences prefs = activity.getPrefs();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(prefs, "<get-prefs>(...)");
            // The steps run in a fixed order: clear the stored calibration, call
            // onCalibrationReset, reload the gearbox config from preferences, then redraw the
            // speed section with the new gearProfile.
            SpeedCalibration.clearCalibration(prefs);
            page.onCalibrationReset.a();
            List profiles = GearboxProfiles.GEARBOX_PROFILES;
            SharedPreferences reloadPrefs = activity.getPrefs();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(reloadPrefs, "<get-prefs>(...)");
            page.gearProfile = GearboxProfiles.loadConfig(reloadPrefs, true);
            MainScreen.updateSpeedSection(page, speedView, layout, ref);
            return;
         }
         // Reached for kind 4 and any other unlisted kind. Here owner holds the dialog reference
         // rather than the page.
         default: {
            q.n_2 dialogRef = (q.n_2)owner;
            FileLoader loader = (FileLoader)target;
            GridModel map = (GridModel)style;
            DataSource src = (DataSource)holder;
            ((AlertDialog) dialogRef.b).dismiss();
            loader.openMap(src, map);
         }
      }
   }
}
