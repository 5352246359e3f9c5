/*
 * Each kind expects its own pair of types in the untyped target and payload, because onClick casts
 * them without checks. A wrong pair fails with ClassCastException at click time. The actions cover
 * resetting ticked adaptations, re-checking switches, confirming key cycles, opening a map from
 * history, saving a gauge theme, passing a colour on, starting DME checks and allowing XDF edits.
 * Each case returns right after its action.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import app.tasks.TextHelper;
import app.tasks.UiActionTask;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ConnectTask;
import com.zalrelia.core.Dme;
import com.zalrelia.core.GridModel;
import com.zalrelia.core.HistoryPreset;
import com.zalrelia.core.FlashState;
import com.zalrelia.core.Ms41FlashState$Unlock;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.Payload;
import com.zalrelia.core.Snapshot;
import com.zalrelia.core.TableSpec;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.XdfFile;
import com.zalrelia.ui.GaugeTheme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Dialog button handler shared by several pages; [kind] selects the action. */
public final class DialogActionListener2
        implements DialogInterface.OnClickListener {

    /**
     * Values 0 to 13 select a case in onClick; any other value runs the default case.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public DialogActionListener2(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                @SuppressWarnings("unchecked")
                LinkedHashMap selected = (LinkedHashMap) this.target;
                final DiagnosticsPage diagPage = (DiagnosticsPage) this.payload;
                // Only entries whose Switch is ticked are kept. LinkedHashMap keeps them in the
                // order of the original map.
                LinkedHashMap selected2 = new LinkedHashMap();
                for (Object key : selected.entrySet()) {
                    Map.Entry entry = (Map.Entry) key;
                    if (((Switch) entry.getValue()).isChecked()) {
                        selected2.put(entry.getKey(), entry.getValue());
                    }
                }
                final List chosen = e.q_2.c1(selected2.keySet());
                // With nothing ticked, the user gets a message and no job is started.
                if (chosen.isEmpty()) {
                    diagPage.activity.showMessage("Nothing picked", "Tick at least one adaptation to reset.");
                    return;
                }
                diagPage.runJob(new DiagnosticsHandler(diagPage, 2), DiagnosticsPage.notAvailable("Reset adaptations"), new LambdaAction(chosen, diagPage, 0));
                return;

            case 1:
                p.l_2 listener = (p.l_2) this.target;
                DynoCarDialog dynoDialog = (DynoCarDialog) this.payload;
                // which is the clicked item's index. The form is rebuilt after it is passed on, so
                // the rebuild sees the new choice.
                listener.b(which);
                dynoDialog.buildForm();
                return;

            case 2:
                CompoundButton tuneSw = (CompoundButton) this.target;
                q.n_2 listenerRef = (q.n_2) this.payload;
                // The listener is removed first so that setChecked(false) does not call it back.
                // It is then restored from listenerRef.b.
                tuneSw.setOnCheckedChangeListener(null);
                tuneSw.setChecked(false);
                tuneSw.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) listenerRef.b);
                return;

            case 3:
                final FlashPage flashPage = (FlashPage) this.target;
                final p.a_2 afterConfirm = (p.a_2) this.payload;
                ((ConnectTask) flashPage.lazySettings.a()).execute("clear");
                flashPage.activity.logMessage("Key cycle confirmed by the user");
                afterConfirm.a();
                return;

            case 4:
                @SuppressWarnings("unchecked")
                ArrayList grids = (ArrayList) this.target;
                MainScreen mainScreen = (MainScreen) this.payload;
                // which indexes grids. Each entry carries the history preset in a and the label in
                // c.
                d.e_2 pick = (d.e_2) grids.get(which);
                final HistoryPreset hp = (HistoryPreset) pick.a;
                final String label = (String) pick.c;
                final MainActivity activity = mainScreen.activity;
                final TuneData2 db = activity.connection;
                final XdfFile xdf = activity.transport;
                final TableSpec g = xdf == null ? null : xdf.findByTitle(hp.mapTitle);
                final GridModel chart = g instanceof GridModel ? (GridModel) g : null;
                // No open tune, no map with the preset's title, a table that is not a GridModel,
                // or no readable values all end in a toast with no editor opened.
                if (db == null || chart == null || (chart.readValues(db) == null)) {
                    final Toast toast = Toast.makeText(activity, "That map isn't in the tune that's open now", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                final MapEditor editor = new MapEditor(activity, chart, db, label, null, new GaugeActionTask(mainScreen, 10), 16);
                editor.open();
                return;

            case 5:
                MainScreen themeScreen = (MainScreen) this.target;
                q.n_2 applyTheme = (q.n_2) this.payload;
                // The encoded theme is stored under "gaugeTheme" with apply(), which writes
                // asynchronously. The grid is then rebuilt and the theme's name logged.
                themeScreen.activity.getPrefs().edit().putString("gaugeTheme", ((GaugeTheme) applyTheme.b).encode()).apply();
                themeScreen.rebuildGrid();
                MainActivity mainActivity = themeScreen.activity;
                TextHelper.logPair("Gauge colours: ", ((GaugeTheme) applyTheme.b).name, mainActivity);
                return;

            case 6:
                ((kotlin.jvm.functions.Function1) this.target).invoke(Color.HSVToColor((float[]) this.payload));
                return;

            case 7:
                final MapEditor mapEditor = (MapEditor) this.target;
                final p.a_2 proceed = (p.a_2) this.payload;
                // The confirmation flag is set before proceed runs.
                mapEditor.userConfirmed = true;
                proceed.a();
                return;

            case 8:
                CompoundButton cb = (CompoundButton) this.target;
                TuningModulesPanel t = (TuningModulesPanel) this.payload;
                // Unlike case 2, the listener is not put back after unchecking. The panel is then
                // refreshed.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(false);
                t.refresh();
                return;

            case 9:
                final Ms41FlashPages holder = (Ms41FlashPages) this.target;
                final Payload plan = (Payload) this.payload;
                // This dialog cannot be cancelled. dmeVar and errVar are empty holders that the
                // connect tasks share, and busy is set before connectAndRun starts.
                final AlertDialog checking = new AlertDialog.Builder(holder.activity).setTitle("Checking the car…").setMessage("Reading which DME this is (reads only).").setCancelable(false).show();
                final q.n_2 dmeVar = new q.n_2();
                final q.n_2 errVar = new q.n_2();
                MainActivity.busy = true;
                MainActivity.connectAndRun(holder.activity, new ErrorMessageHandler(errVar, 6), new UiActionTask(holder, checking, dmeVar, errVar, plan, 10), new LambdaAction(dmeVar, holder, 20), 2);
                return;

            case 10:
                final Ms41FlashPages unlockHolder = (Ms41FlashPages) this.target;
                final p.a_2 onAck = (p.a_2) this.payload;
                FlashState unlockGate = unlockHolder.getUnlockGate();
                // getClass() throws NullPointerException if the gate is null, before the lock is
                // taken.
                unlockGate.getClass();
                synchronized (FlashState.lock) {
                    // Replaces the current snapshot with a copy whose unlock state is CLEAR. This
                    // happens under FlashState.lock so other writers cannot interleave.
                    unlockGate.write(Snapshot.copy(unlockGate.current(), Ms41FlashState$Unlock.CLEAR, null, 2));
                }
                unlockHolder.activity.logMessage("MS41: the user says the key was off 10 s");
                onAck.a();
                return;

            case 11:
                ((ConnectTunePage) this.target).showSupportDialog((Dme) this.payload);
                return;

            case 12:
                FileLoader tuneOwner = (FileLoader) this.target;
                Ms45Tune tune = (Ms45Tune) this.payload;
                // The tune work runs on a new thread, so the click callback returns to the UI
                // thread at once.
                new Thread(new PageTask(tuneOwner, tune, 8)).start();
                return;

            case 13:
                FileLoader editOwner = (FileLoader) this.target;
                MssImage image = (MssImage) this.payload;
                editOwner.image = image;
                editOwner.xdf = editOwner.activity.transport;
                String fileName = editOwner.activity.deviceName;
                if (fileName == null) {
                    // Used only in the log line when the activity has no device name.
                    fileName = "this XDF";
                }
                editOwner.activity.logMessage(("XDF check: editing allowed by you for " + fileName) + " on " + image.idText);
                // The image and XDF are stored before rebuild and refresh, so both see the edit
                // permission.
                editOwner.rebuild();
                editOwner.refresh();
                return;

            default:
                CompoundButton cb2 = (CompoundButton) this.target;
                FileLoader owner = (FileLoader) this.payload;
                // Same as case 8, but the FileLoader is refreshed.
                cb2.setOnCheckedChangeListener(null);
                cb2.setChecked(false);
                owner.refresh();
        }
    }
}
