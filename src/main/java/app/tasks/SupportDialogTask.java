/*
 * One a_2 task whose a() builds a dialog chosen by kind. Each case first dismisses the AlertDialog
 * held in holder.b and throws if it was never set. Kind 0 shows a support dialog whose text
 * depends on whether a valid key exists, and adds a key offer panel and a Register button only
 * when none does. Kind 1 shows the valid key with a phone list filled by a ClickTask. Every other
 * kind shows a preview-mode picker, gated on MainActivity.previewKeys. Each new dialog is stored
 * in a fresh n_2's b after it is shown, so listeners built earlier can reach it.
 */
package app.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.AppConfig;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.ThemeColors;

import kotlin.Unit;
import e.o;
import e.q_2;
import e.r_2;
import p.a_2;
import kotlin.jvm.internal.Intrinsics;
import q.n_2;
import w.g_2;

import java.util.List;
import java.util.Set;

public final class SupportDialogTask implements a_2 {
    public final int kind;
    public final n_2 holder;
    public final MainActivity activity;

    /**
     * The constructor's argument order differs from the field order; kind comes first here.
     */
    public SupportDialogTask(int kind, MainActivity activity, n_2 holder) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        int kind = this.kind;
        MainActivity activity = this.activity;
        n_2 holder = this.holder;
        switch (kind) {
            case 0:
                Set set = MainActivity.previewKeys;
                Object obj = holder.b;
                if (obj == null) {
                    // holder.b must be set before a() runs. Here a null value raises an
                    // uninitialized-property error named dlg.
                    Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) obj).dismiss();
                AppConfig config = activity.getConfig();
                // A null key selects the no-key text below, plus the key offer panel and the
                // Register button.
                AccessKey key = activity.getValidRegKey();
                LinearLayout linearLayout = activity.getUi().linearLayout(0, 0);
                linearLayout.setPadding(activity.getUi().dp(22), activity.getUi().dp(6), activity.getUi().dp(22), activity.getUi().dp(6));
                linearLayout.addView(ViewFactory.makeLabel(activity.getUi(), key != null ? "Thanks for already supporting Driftline! If you want to chip in again, it's always appreciated." : "Driftline is free. Reading, logging, map editing and MS43 flashing are free for everyone. DMEs still in beta (MS41, MS42, MS45, M3 flashing) need a key with beta access. It's built by one person, Robin, and support from users pays for the time and the servers behind every update.", 14.0f, ThemeColors.textSecondary, 8));
                linearLayout.addView(activity.getUi().text("Any amount helps. Even a few bucks makes a difference.", 14.0f, ThemeColors.accentBlue, true), activity.getUi().margins(8));
                // Created before the panel so DialogActionListener can hold it. Its b is filled
                // only after show(), so the listener sees the dialog only once it is on screen.
                n_2 refObject = new n_2();
                if (key == null) {
                    LinearLayout linearLayout2 = activity.getUi().linearLayout(0, 0);
                    linearLayout2.setPadding(activity.getUi().dp(16), activity.getUi().dp(12), activity.getUi().dp(16), activity.getUi().dp(12));
                    // The low 24 bits keep the RGB of okGreen and the alpha byte is replaced. In
                    // dark mode it is 52 (52 << 24 = 0x34000000), otherwise 30, giving a faint
                    // green fill with a solid okGreen border.
                    linearLayout2.setBackground(activity.getUi().roundedBackground(ThemeColors.okGreen & 16777215 | ((ThemeColors.darkMode ? 52 : 30) << 24), 18, ThemeColors.okGreen, 2));
                    linearLayout2.addView(activity.getUi().text(TextHelper.appendTwoStrings("🔑  Send ", config.price, " or more = your own personal key"), 17.0f, ThemeColors.textPrimary, true));
                    TextView labelPayment = ViewFactory.makeLabel(activity.getUi(), "", 13.5f, ThemeColors.textPrimary, 8);
                    String strPaymentBlurb = "It removes the start-up wait for good. Tap here to set it up before you pay, so your key turns on by itself.";
                    String strPaymentTap = "Tap here";
                    int iIndexOf = g_2.K(strPaymentBlurb, strPaymentTap, 0, false, 6);
                    // TypefaceSpan with a Typeface needs API 28. Older versions fall back to
                    // StyleSpan(1), which is Typeface.BOLD.
                    MetricAffectingSpan metricAffectingSpanCreateTypefaceSpan = Build.VERSION.SDK_INT >= 28
                        ? ViewUtils.createTypefaceSpan(GaugeFonts.unitFont)
                        : new StyleSpan(1);
                    SpannableString spannableString = new SpannableString(strPaymentBlurb);
                    // The span covers 8 characters from iIndexOf, the length of strPaymentTap.
                    // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                    spannableString.setSpan(metricAffectingSpanCreateTypefaceSpan, iIndexOf, iIndexOf + 8, 33);
                    labelPayment.setText(spannableString);
                    linearLayout2.addView(labelPayment, activity.getUi().margins(4));
                    linearLayout2.setClickable(true);
                    linearLayout2.setContentDescription("Get a personal key");
                    linearLayout2.setOnClickListener(new DialogActionListener(refObject, activity, 0));
                    linearLayout.addView(linearLayout2, activity.getUi().margins(12));
                }
                View btnPaypal = activity.getUi().button("💙 Support Robin on PayPal", ThemeColors.gaugeTrack, 50, new ActionRunnable2(activity, config, 0));
                btnPaypal.setLayoutParams(activity.getUi().margins(12));
                linearLayout.addView(btnPaypal);
                AlertDialog.Builder builderTitledAlertBuilder = TextHelper.titledAlertBuilder(activity, "Support Robin");
                ScrollView scrollView = new ScrollView(activity);
                scrollView.addView(linearLayout);
                // Close has no listener and simply closes the dialog.
                AlertDialog.Builder builderSetPositiveButton = builderTitledAlertBuilder.setView(scrollView).setPositiveButton("Close", null);
                if (key == null) {
                    // Offered only when no valid key exists, matching the panel above.
                    builderSetPositiveButton.setNegativeButton("Register", new DialogClickListener4(1, activity));
                }
                AlertDialog alertDialogShow = builderSetPositiveButton.show();
                Intrinsics.checkNotNullExpressionValue(alertDialogShow, "show(...)");
                // Stored after show(), so the panel's click listener can dismiss this dialog.
                refObject.b = alertDialogShow;
                return Unit.INSTANCE;
            case 1:
                Set set2 = MainActivity.previewKeys;
                Object obj2 = holder.b;
                if (obj2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) obj2).dismiss();
                MainActivity activity2 = this.activity;
                // With no valid key, this case shows nothing, but the previous dialog has already
                // been dismissed.
                AccessKey key2 = activity2.getValidRegKey();
                if (key2 != null) {
                    LinearLayout linearLayout3 = activity2.getUi().linearLayout(0, 0);
                    linearLayout3.setPadding(activity2.getUi().dp(22), activity2.getUi().dp(6), activity2.getUi().dp(22), activity2.getUi().dp(6));
                    // Tapping the button hands the full key to KeyCopier, while the label shows
                    // only the masked prefix and g_2.d0(4, key2.raw).
                    TextView textViewButton = activity2.getUi().button("Key ••••".concat(g_2.d0(4, key2.raw)), ThemeColors.gaugeTrack, 52, new KeyCopier(activity2, key2, 0));
                    textViewButton.setTypeface(Typeface.MONOSPACE);
                    textViewButton.setTextSize(18.0f);
                    linearLayout3.addView(textViewButton);
                    linearLayout3.addView(ViewFactory.makeLabel(activity2.getUi(), "Tap to copy the whole key. Save it somewhere safe for a new phone.", 12.5f, ThemeColors.textSecondary, 8), activity2.getUi().margins(6));
                    TextView textViewText = activity2.getUi().text("Phones using this key", 16.0f, ThemeColors.textPrimary, true);
                    textViewText.setPadding(0, activity2.getUi().dp(18), 0, activity2.getUi().dp(2));
                    linearLayout3.addView(textViewText);
                    // Left empty here; the ClickTask built below fills it with the phone list.
                    LinearLayout linearLayout4 = activity2.getUi().linearLayout(0, 0);
                    linearLayout3.addView(linearLayout4);
                    AlertDialog.Builder builderTitledAlertBuilder2 = TextHelper.titledAlertBuilder(activity2, "Your key");
                    ScrollView scrollView2 = new ScrollView(activity2);
                    scrollView2.addView(linearLayout3);
                    // create() instead of show(), so the dialog object exists before the ClickTask
                    // is built around it.
                    Dialog dialogCreate = builderTitledAlertBuilder2.setView(scrollView2).setPositiveButton("Close", null).create();
                    n_2 refObject2 = new n_2();
                    // The ClickTask receives refObject2, whose b then holds that same task, so the
                    // task can run itself again through it.
                    refObject2.b = new ClickTask(linearLayout4, activity2, refObject2, key2, dialogCreate, textViewText, 0);
                    dialogCreate.show();
                    // Runs the task once after the dialog is shown, to fill the phone list the
                    // first time.
                    Object obj3 = refObject2.b;
                    if (obj3 != null) {
                        ((a_2) obj3).a();
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("reload");
                        throw null;
                    }
                }
                break;
            default:
                Set set3 = MainActivity.previewKeys;
                Object obj4 = holder.b;
                if (obj4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) obj4).dismiss();
                Set set4 = MainActivity.previewKeys;
                // Uses the stored key rather than the validated one; if none is stored, null is
                // checked against previewKeys instead of an id.
                AccessKey key3 = activity.getStoredRegKey();
                if (q_2.B0(set4, key3 != null ? key3.id : null)) {
                    LinearLayout linearLayout5 = activity.getUi().linearLayout(0, 0);
                    linearLayout5.setPadding(activity.getUi().dp(22), activity.getUi().dp(6), activity.getUi().dp(22), activity.getUi().dp(6));
                    linearLayout5.addView(ViewFactory.makeLabel(activity.getUi(), "See Driftline the way other people see it. Your key stays saved the whole time.", 13.5f, ThemeColors.textSecondary, 8));
                    ViewGroup radioGroup = new RadioGroup(activity);
                    // Index into the three options below: 0 is off, 1 previews as a customer and 2
                    // previews with no key. Any other value leaves every button unchecked.
                    int previewMode = activity.getPreviewMode();
                    n_2 refObject3 = new n_2();
                    List listAsList = o.n0(new String[]{"Off (my key, Pro and beta)", "Preview as customer (key, no Pro, no beta)", "Preview with no key (start-up wait, Register, locked modules)"});
                    int i = 0;
                    for (Object obj5 : listAsList) {
                        int i2 = i + 1;
                        if (i < 0) {
                            r_2.u0();
                            throw null;
                        }
                        String str = (String) obj5;
                        RadioButton radioButton = new RadioButton(activity);
                        // Each button gets its own id, because RadioGroup tracks the checked
                        // button by view id.
                        radioButton.setId(View.generateViewId());
                        radioButton.setText(str);
                        radioButton.setTextSize(15.0f);
                        radioButton.setTextColor(ThemeColors.textPrimary);
                        radioButton.setChecked(i == previewMode);
                        radioButton.setPadding(activity.getUi().dp(6), activity.getUi().dp(10), 0, activity.getUi().dp(10));
                        // Each listener gets the option's index and refObject3, whose b holds the
                        // dialog once it has been shown.
                        radioButton.setOnClickListener(new DialogClickListener2(i, activity, refObject3));
                        radioGroup.addView(radioButton);
                        i = i2;
                    }
                    linearLayout5.addView(radioGroup, activity.getUi().margins(8));
                    // A plain builder, unlike the titledAlertBuilder used by the other two
                    // dialogs.
                    AlertDialog.Builder builderTitle = new AlertDialog.Builder(activity).setTitle("Developer preview");
                    ScrollView scrollView3 = new ScrollView(activity);
                    scrollView3.addView(linearLayout5);
                    AlertDialog objShow = builderTitle.setView(scrollView3).setPositiveButton("Close", null).show();
                    Intrinsics.checkNotNullExpressionValue(objShow, "show(...)");
                    refObject3.b = objShow;
                    break;
                }
                break;
        }
        // Cases 1 and default end here, including when they showed nothing.
        return Unit.INSTANCE;
    }
}
