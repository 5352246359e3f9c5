/*
 * Click handler with two behaviours. Kind 0 builds a report form and shows it in a scrolling
 * AlertDialog. Any other kind just calls a() on target. The form is built top to bottom from
 * ViewFactory widgets, with the name and email prefilled from preferences. The same widgets, the
 * type holder and the attachment list are then handed to MainActivity.bindReportForm and
 * DialogShowHandler. No report is sent in this class.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;

public final class BugReportClickListener implements View.OnClickListener {
   /**
    * 0 opens the report dialog; any other value runs target as a p.a_2 action.
    */
   public final int kind;
   public final Object target;

   public BugReportClickListener(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0: {
         MainActivity activity = (MainActivity)this.target;
         LinearLayout form = activity.getUi().vertical(0, 0);
         form.setPadding(activity.getUi().dp(20), activity.getUi().dp(8), activity.getUi().dp(20), 0);
         q.n_2 typeRef = new q.n_2();
         // Holder for the chosen report type, starting as "bug". The same holder object goes to
         // bindReportForm and to DialogShowHandler.
         typeRef.b = "bug";
         TextFitLinearLayout typeChips = activity.getUi().chipRow();
         ViewFactory ui = activity.getUi();
         SharedPreferences prefs = activity.getPrefs();
         String savedName = "";
         // getString can still return null for a stored null, so savedName falls back to the empty
         // string in that case.
         String storedName = prefs.getString("bugName", "");
         if(storedName != null) {
            savedName = storedName;
         }

         EditText nameInput = ui.input("Your name", savedName, false);
         nameInput.setInputType(8193);
         EditText subjectInput = activity.getUi().input("Subject", "", false);
         subjectInput.setInputType(16385);
         EditText messageInput = activity.getUi().input("", "", false);
         messageInput.setInputType(147457);
         messageInput.setMinLines(5);
         messageInput.setMaxLines(10);
         messageInput.setGravity(8388659);
         // Caps the message at 5000 characters. setFilters replaces the input's filter array, so
         // this is the only filter the message keeps.
         InputFilter.LengthFilter[] filters = new InputFilter.LengthFilter[1];
         InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(5000);
         filters[0] = lengthFilter;
         messageInput.setFilters(filters);
         ViewFactory emailUi = activity.getUi();
         String savedEmail = activity.getPrefs().getString("supEmail", "");
         // Prefilled from supEmail, and a null value becomes empty, the same way the name is
         // handled.
         EditText emailInput = emailUi.input("Email to send your key to", savedEmail != null ? savedEmail : "", false);
         emailInput.setInputType(33);
         Switch includeLog = activity.getUi().toggle(ThemeColors.accentBlue, "Include the app log", true);
         TextView logHint = new TextView(activity);
         logHint.setText("The app's own diagnostic trace (connections, reads, flashes, errors). No personal info. Helps Sam find the cause.");
         logHint.setTextSize(12.5F);
         logHint.setTextColor(ThemeColors.textSecondary);
         logHint.setPadding(activity.getUi().dp(2), 0, 0, activity.getUi().dp(4));
         // This one list instance is shared by the refresh task and DialogShowHandler.
         ArrayList attachments = new ArrayList();
         TextView attachTitle = ViewFactory.sectionTitle(activity.getUi(), "Attach files");
         attachTitle.setPadding(activity.getUi().dp(2), activity.getUi().dp(12), 0, 0);
         TextView attachHint = new TextView(activity);
         attachHint.setText("A bin, a log (.csv / .xdl), a screenshot… Up to 5 files, 10 MB each.");
         attachHint.setTextSize(12.5F);
         attachHint.setTextColor(ThemeColors.textSecondary);
         attachHint.setPadding(activity.getUi().dp(2), 0, 0, activity.getUi().dp(2));
         LinearLayout attachmentList = activity.getUi().vertical(0, 0);
         TextFitLinearLayout attachmentChips = activity.getUi().chipRow();
         // The chip row sits in a horizontal scroller, so many attachment chips scroll sideways
         // instead of widening the form.
         HorizontalScrollView chipScroller = new HorizontalScrollView(activity);
         chipScroller.setHorizontalScrollBarEnabled(false);
         chipScroller.addView(attachmentChips);
         q.n_2 refreshRef = new q.n_2();
         UiActionTask refreshTask = new UiActionTask(attachmentList, attachments, activity, attachmentChips, refreshRef, 0);
         // The task is stored in its own holder before its first run, so anything holding
         // refreshRef can reach the task. It then runs once while attachments is still empty.
         refreshRef.b = refreshTask;
         refreshTask.a();
         // The interactive widgets are wired together here, before any of them is added to the
         // form.
         MainActivity.bindReportForm(typeChips, activity, typeRef, emailInput, subjectInput, includeLog, logHint, attachTitle, attachHint, attachmentList, chipScroller, messageInput);
         TextView intro = ViewFactory.label(activity.getUi(), "Found a bug, have an idea, or asking Sam for a Sam Pass? Send it straight to him.", 13.5F, ThemeColors.textSecondary, 8);
         intro.setPadding(0, 0, 0, activity.getUi().dp(8));
         // The order of the addView calls sets the on-screen order, from the intro down to the
         // footer.
         form.addView(intro);
         form.addView(typeChips);
         form.addView(nameInput);
         form.addView(emailInput);
         form.addView(subjectInput);
         form.addView(messageInput);
         form.addView(attachTitle);
         form.addView(attachHint);
         form.addView(attachmentList);
         form.addView(chipScroller, activity.getUi().marginParams(6));
         includeLog.setPadding(0, activity.getUi().dp(12), 0, activity.getUi().dp(6));
         form.addView(includeLog);
         form.addView(logHint);
         TextView footer = new TextView(activity);
         footer.setText("Your app version and phone model are added automatically.");
         footer.setTextSize(12.5F);
         footer.setTextColor(ThemeColors.textSecondary);
         footer.setPadding(activity.getUi().dp(2), activity.getUi().dp(8), 0, 0);
         form.addView(footer);
         AlertDialog.Builder builder = (new AlertDialog.Builder(activity)).setTitle("Bugs, ideas & Sam Pass");
         // The form goes inside a ScrollView so that a form taller than the screen can still be
         // scrolled.
         ScrollView scroll = new ScrollView(activity);
         scroll.addView(form);
         AlertDialog dialog = builder.setView(scroll).setPositiveButton("Send", null).setNegativeButton("Cancel", null).create();
         // Send has only a null listener. The show listener gets the dialog, every field, the type
         // holder and the attachments, and it is set before show() so it is in place for the first
         // display.
         dialog.setOnShowListener(new DialogShowHandler(dialog, nameInput, subjectInput, messageInput, emailInput, typeRef, activity, includeLog, attachments));
         dialog.show();
         break;
      }
      default: {
         // Any kind other than 0 treats target as a p.a_2 and ignores the clicked view.
         p.a_2 action = (p.a_2)this.target;
         action.a();
      }
      }

   }
}
