package com.zalrelia.pages;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.tasks.UiTask;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Run;
import com.zalrelia.core.Sheet;
import com.zalrelia.ui.Reading;
import com.zalrelia.ui.TimedTask;

import java.io.File;
import java.util.ArrayList;

/**
 * A button action chosen by kind, on the two objects it was made with: kind 2 leaves the live dyno
 * for a saved log, 3 shares a dyno sheet as a picture, 4 opens the dyno history, 6 runs a share
 * option, 9 saves the settings in use as a vehicle, 10 redraws the vehicles after a rename, 13 graphs
 * the log just recorded and 14 runs a Tools menu entry. The three that sit in a
 * dialog close it first.
 */
public final class ActionTask implements p.a_2 {
    public final Object first;
    public final Object second;
    public final int kind;

    public ActionTask(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 2: {
                Dialog dialog = (Dialog) first;
                DynoPullPanel panel = (DynoPullPanel) second;
                dialog.dismiss();
                MainActivity activity = panel.activity;
                MainActivity.showLogPicker(activity, "Virtual dyno: pick a log", null,
                        new ActionFunction(0, new DynoHelper(activity, 4)), 14);
                break;
            }
            case 3: {
                DynoHelper helper = (DynoHelper) first;
                Sheet sheet = (Sheet) ((q.n_2) second).b;
                MainActivity activity = (MainActivity) helper.host;
                // The sheet is drawn off screen at its full 1600 x 1000 size, the way the dialog
                // shows it, and written and shared away from the UI thread.
                Reading report = new Reading(activity);
                boolean paper = activity.getPrefs().getBoolean("dynoPaper", true);
                report.setPaper(paper);
                ArrayList<TimedTask> entries = new ArrayList<>();
                int index = 0;
                for (Object run : sheet.runs) {
                    entries.add(new TimedTask((Run) run, (paper ? Reading.deepColors : Reading.brightColors)[index % 4]));
                    index++;
                }
                report.setEntries(entries);
                report.setCarTitle(sheet.carTitle);
                report.setDetails(sheet.details);
                report.setWhenMs(sheet.created);
                report.setLbft(helper.isImperial());
                report.setSheetNo(DynoHelper.sheetName(sheet));
                report.layout(0, 0, 1600, 1000);
                Bitmap picture = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
                report.draw(new Canvas(picture));
                new Thread(new UiTask(helper, sheet, picture, 11)).start();
                break;
            }
            case 4: {
                Dialog dialog = (Dialog) first;
                DynoHelper helper = (DynoHelper) second;
                dialog.dismiss();
                helper.showDynoHistory();
                break;
            }
            case 6: {
                kotlin.jvm.internal.Ref.ObjectRef dialogRef = (kotlin.jvm.internal.Ref.ObjectRef) first;
                Object dialog = dialogRef.element;
                if (dialog != null) {
                    ((Dialog) dialog).dismiss();
                }
                ((kotlin.jvm.functions.Function0) second).invoke();
                break;
            }
            case 9: {
                // "+ Save these settings as a vehicle": the vehicles dialog closes, then the save
                // step asks for the name.
                Object dialog = ((q.n_2) first).b;
                if (dialog != null) {
                    ((Dialog) dialog).dismiss();
                }
                ((DialogActionTask) second).a();
                break;
            }
            case 10: {
                // After a vehicle was renamed: the list is rebuilt and the summary lines refreshed.
                ((functions.Action) ((q.n_2) first).b).perform();
                ((LabelUpdateTask) second).a();
                break;
            }
            case 13: {
                GraphPage page = (GraphPage) first;
                page.openLogFile((File) second);
                break;
            }
            case 14: {
                Object dialog = ((q.n_2) first).b;
                if (dialog != null) {
                    ((Dialog) dialog).dismiss();
                }
                ((MenuItem) second).action.a();
                break;
            }
            default:
                throw new IllegalArgumentException("No ActionTask kind " + kind);
        }
        return d.f_2.c;
    }
}
