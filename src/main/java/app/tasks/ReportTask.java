/*
 * Holds two unrelated jobs selected by kind, and the fields are reused for different types in
 * each. Kind 0 uploads bug-report attachments one by one and sends the report with app and device
 * details. It then always posts a ReportResultTask, with a null error on success or a message on
 * failure. Kind 1 takes the outcome of one dyno pull as a (pull, rejection) pair, checks the
 * pull's gear, then stores or rejects the pull and refreshes the panel. Once pullCount pulls are
 * stored, it shows a virtual dyno run with a median AMP value and starts a fresh set.
 */
package app.tasks;

import android.app.AlertDialog;
import android.os.Build;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.CsvLogParser;
import com.zalrelia.core.DeviceSession;
import com.zalrelia.core.Dyno$Fail;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LabeledBytes;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.VehicleSetup;
import com.zalrelia.pages.DismissRunListener;
import com.zalrelia.pages.DynoPullPanel;
import com.zalrelia.pages.Pull;
import com.zalrelia.ui.TextFitLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ReportTask implements Runnable {
    public final Object second;
    public final Object third;
    public final Object items;
    public final int kind;
    public final Object dialog;
    public final Object note;
    public final Object label;
    public final Object source;
    public final Object owner;
    public final Object button;
    public final q.n_2 first;

    /**
     * The three q.n_2 references are read through their b field only when run executes, so the
     * values they hold at that moment are what get sent.
     */
    public ReportTask(MainActivity mainActivity, List list, String str, q.n_2 ref, q.n_2 ref2, q.n_2 ref3, String email, String details, Button button, AlertDialog alertDialog) {
        this.kind = 0;
        this.owner = mainActivity;
        this.items = list;
        this.label = str;
        this.first = ref;
        this.second = ref2;
        this.third = ref3;
        this.note = email;
        this.source = details;
        this.button = button;
        this.dialog = alertDialog;
    }

    public ReportTask(DynoPullPanel dynoPullPanel, d.b_2 pair, TextFitLinearLayout textFitLinearLayout, LinearLayout linearLayout, TextView textView, TextView textView2, q.n_2 ref, DynoCar dynoCar, VehicleSetup vehicleSetup, DeviceSession deviceSession) {
        this.kind = 1;
        this.owner = dynoPullPanel;
        this.items = pair;
        this.label = textFitLinearLayout;
        this.note = linearLayout;
        this.source = textView;
        this.second = textView2;
        this.first = ref;
        this.third = dynoCar;
        this.button = vehicleSetup;
        this.dialog = deviceSession;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity owner = (MainActivity) this.owner;
                List<LabeledBytes> list = (List) this.items;
                String description = (String) this.label;
                q.n_2 ref = this.first;
                q.n_2 ref2 = (q.n_2) this.second;
                q.n_2 ref3 = (q.n_2) this.third;
                String email = (String) this.note;
                String details = (String) this.source;
                Button button = (Button) this.button;
                AlertDialog alertDialog = (AlertDialog) this.dialog;
                Set set = MainActivity.previewKeys;
                String error;
                try {
                    // The bug endpoint is built from the updUrl preference or a built-in default,
                    // passed through w.g_2.b0 with '/', and then suffixed with /bug.
                    String string = owner.getPrefs().getString("updUrl", null);
                    if (string == null) {
                        string = "https://updates.example/latest.json";
                    }
                    String bugUrl = w.g_2.b0(string, '/') + "/bug";
                    ArrayList arrayList = new ArrayList(e.s.v0(list));
                    int i = 0;
                    // Before each upload, a LogDialogTask is posted with the attachment's index
                    // and the list. Results are kept in list order for sendBugReport, and an
                    // upload exception ends the loop so no report is sent.
                    for (LabeledBytes labeledBytes : list) {
                        int i2 = i + 1;
                        if (i < 0) {
                            e.r_2.u0();
                            throw null;
                        }
                        owner.runOnUiThread(new LogDialogTask(button, i, list));
                        arrayList.add(CsvLogParser.uploadAttachment(bugUrl, labeledBytes));
                        i = i2;
                    }
                    error = null;
                    // The follow-up UI task is posted only when at least one attachment was
                    // uploaded.
                    if (!list.isEmpty()) {
                        owner.runOnUiThread(new UiTask2(2, button));
                    }
                    String firstText = (String) ref.b;
                    String secondText = (String) ref2.b;
                    // For example, versionName 2.1 and versionCode 21 give "v2.1 (21)".
                    String appVersion = "v" + owner.getVersionName() + " (" + owner.getVersionCode() + ")";
                    String device = Build.MANUFACTURER + ' ' + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
                    Object requestValue = ref3.b;
                    String requestType = (String) requestValue;
                    String replyAddress;
                    // The reply address is sent only for the "pass" request type; any other type
                    // sends an empty string.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(requestValue, "pass")) {
                        replyAddress = email;
                    } else {
                        replyAddress = "";
                    }
                    CsvLogParser.sendBugReport(bugUrl, description, firstText, secondText, appVersion, device, requestType, replyAddress, details, arrayList);
                    // passReqAt is recorded only after sendBugReport returns without throwing.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(ref3.b, "pass")) {
                        owner.getPrefs().edit().putLong("passReqAt", System.currentTimeMillis()).apply();
                    }
                } catch (Exception ex) {
                    // Any Exception, from uploads, sending or the String casts above, becomes the
                    // error text; a null message becomes "Couldn't send".
                    String message = ex.getMessage();
                    error = message == null ? "Couldn't send" : message;
                }
                // Runs after both success and failure; error stays null only on success.
                owner.runOnUiThread(new ReportResultTask(owner, list, error, alertDialog, ref3, email, button));
                return;
            default:
                DynoPullPanel owner2 = (DynoPullPanel) this.owner;
                d.b_2 pair = (d.b_2) this.items;
                TextFitLinearLayout textFitLinearLayout = (TextFitLinearLayout) this.label;
                LinearLayout linearLayout = (LinearLayout) this.note;
                TextView textView = (TextView) this.source;
                TextView textView2 = (TextView) this.second;
                DynoCar dynoCar = (DynoCar) this.third;
                VehicleSetup vehicleSetup = (VehicleSetup) this.button;
                DeviceSession deviceSession = (DeviceSession) this.dialog;
                // The measuring and live-wait flags are cleared for every outcome, including a
                // rejection.
                owner2.measuring = false;
                MainActivity activity = owner2.activity;
                ArrayList<Pull> arrayList2 = owner2.pulls;
                owner2.waitingForLive = false;
                // pair.b holds a rejection message from the measurement; when it is set, pair.a is
                // ignored and nothing is stored.
                String rejection = (String) pair.b;
                if (rejection == null) {
                    Pull pull = (Pull) pair.a;
                    // A null pull with no rejection is dropped without any message.
                    if (pull != null) {
                        Integer num = pull.gear;
                        Pull pull2 = (Pull) e.q_2.H0(arrayList2);
                        Integer num2 = pull2 == null ? null : pull2.gear;
                        // A mismatch needs a gear on the reference pull returned by e.q_2.H0; if
                        // that pull or its gear is null, any gear is accepted. A null gear on the
                        // new pull, set against a known gear, is rejected and named "another".
                        if (num2 != null && (num == null || num.intValue() != num2.intValue())) {
                            String thisGear;
                            if (num != null) {
                                int gear = num.intValue();
                                int lastTwo = gear % 100;
                                String suffix;
                                // Ordinal suffix: numbers ending in 11-13 take th; otherwise a
                                // last digit of 1, 2 or 3 gives st, nd or rd, and any other gives
                                // th. So 12 gives 12th, 22 gives 22nd and 3 gives 3rd.
                                if (11 > lastTwo || lastTwo >= 14) {
                                    int lastDigit = gear % 10;
                                    if (lastDigit == 1) {
                                        suffix = "st";
                                    } else if (lastDigit == 2) {
                                        suffix = "nd";
                                    } else if (lastDigit == 3) {
                                        suffix = "rd";
                                    } else {
                                        suffix = "th";
                                    }
                                } else {
                                    suffix = "th";
                                }
                                thisGear = TextHelper.concatIntString(gear, suffix);
                                if (thisGear == null) {
                                    thisGear = "another";
                                }
                            } else {
                                thisGear = "another";
                            }
                            int firstGear = num2.intValue();
                            int firstLastTwo = firstGear % 100;
                            // Same rule, starting from rd and overriding it unless the last digit
                            // is 3, so 23 stays 23rd while 13 becomes 13th.
                            String firstSuffix = "rd";
                            if (11 > firstLastTwo || firstLastTwo >= 14) {
                                int firstLastDigit = firstGear % 10;
                                if (firstLastDigit == 1) {
                                    firstSuffix = "st";
                                } else if (firstLastDigit == 2) {
                                    firstSuffix = "nd";
                                } else if (firstLastDigit != 3) {
                                    firstSuffix = "th";
                                }
                            } else {
                                firstSuffix = "th";
                            }
                            // The message names both gears with their ordinals.
                            rejection = TextHelper.appendFourStrings("That was ", thisGear, " gear, the first pull was ", TextHelper.concatIntString(firstGear, firstSuffix), ". Do every pull in the same gear.");
                        }
                        if (rejection == null) {
                            arrayList2.add(pull);
                        }
                    }
                }
                // Every rejection, whether from the measurement or the gear check, is shown in a
                // dialog; the panel is re-rendered either way.
                if (rejection != null) {
                    new AlertDialog.Builder(activity).setTitle("That pull didn't count").setMessage(rejection).setPositiveButton("OK", null).show();
                }
                DynoPullPanel.render(textFitLinearLayout, owner2, linearLayout, textView, textView2, this.first);
                // Reaching pullCount stored pulls ends the set; the stored list is cleared
                // afterwards so counting starts again from zero.
                if (arrayList2.size() >= owner2.pullCount) {
                    ArrayList arrayList3 = new ArrayList(e.s.v0(arrayList2));
                    for (Pull pull3 : arrayList2) {
                        arrayList3.add(pull3.summary);
                    }
                    DismissRunListener dismissRunListener = new DismissRunListener(owner2, dynoCar, vehicleSetup, deviceSession, 2);
                    ArrayList arrayList4 = new ArrayList();
                    for (Pull pull4 : arrayList2) {
                        ArrayList samples = pull4.samples;
                        ArrayList arrayList5 = new ArrayList();
                        // Samples without an AMP entry are skipped; each pull's AMP values are
                        // handed with arrayList4 to e.w_2.x0.
                        for (Object sample : samples) {
                            Double amp = (Double) ((Map) sample).get("AMP");
                            if (amp != null) {
                                arrayList5.add(amp);
                            }
                        }
                        e.w_2.x0(arrayList5, arrayList4);
                    }
                    // With no AMP values at all, medianAmp is null rather than read from an empty
                    // list.
                    if (arrayList4.isEmpty()) {
                        arrayList4 = null;
                    }
                    // median AMP over all pulls
                    Double medianAmp;
                    if (arrayList4 != null) {
                        List sorted = e.q_2.W0(arrayList4);
                        // Index size/2 takes the upper middle for even sizes: four values pick
                        // index 2, the third value.
                        medianAmp = ((Number) sorted.get(sorted.size() / 2)).doubleValue();
                    } else {
                        medianAmp = null;
                    }
                    try {
                        // Dyno$Fail is thrown without being declared
                        if (false) {
                            throw (Dyno$Fail) null;
                        }
                        // The sheet comes from dismissRunListener.b(null). A Dyno$Fail shows its
                        // reason instead of the dyno view, and the pulls are cleared in both
                        // cases.
                        DynoHelper.showVirtualDyno(new DynoHelper(activity, 4), (Sheet) dismissRunListener.b(null), false, dismissRunListener, medianAmp, null, 16);
                    } catch (Dyno$Fail fail) {
                        activity.showMessage("Can't average these pulls", fail.reason);
                    }
                    arrayList2.clear();
                    DynoPullPanel.render(textFitLinearLayout, owner2, linearLayout, textView, textView2, this.first);
                    arrayList3.isEmpty();
                }
                return;
        }
    }
}
