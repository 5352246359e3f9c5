/*
 * Carries out one of several UI or background steps, picked by kind: showing a finished adapter
 * probe report, reading a picked file and attaching its bytes, applying a key registration
 * outcome, handling a phone removal result, reconciling previous and current payment states,
 * finishing a log definition load, and checking the DME and backups before an Ms41FlashPages or
 * M3FlashPage flash. Each constructor stores its arguments in the five generic Object fields, and
 * run casts them back according to kind. Kind 1 reads the stream on whatever thread runs it, then
 * posts a kind 3 task to the UI thread with the bytes.
 */
package app.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.callbacks.Callback;
import app.collections.ArrayOps;
import app.collections.CollectionOps;
import app.collections.EmptyItems;
import app.results.Failure;
import kotlin.jvm.internal.Intrinsics;
import app.runtime.Ref;
import app.text.PathUtils;
import app.text.TextOps;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.BackupList;
import com.zalrelia.core.TuneBlob;
import com.zalrelia.core.Ms41Support;
import com.zalrelia.core.CutFlash$Kind;
import com.zalrelia.core.EmptyExpr;
import com.zalrelia.core.FullMax;
import com.zalrelia.core.IdentityExpr;
import com.zalrelia.core.LicenseClient;
import com.zalrelia.core.LinkVariant;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.MovedKey;
import com.zalrelia.core.Ms41Catalog;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.NullEntry;
import com.zalrelia.core.Offline;
import com.zalrelia.core.OkResult;
import com.zalrelia.core.OkStatus;
import com.zalrelia.core.Paid;
import com.zalrelia.core.Payload;
import com.zalrelia.core.Thanks;
import com.zalrelia.core.PhoneInfo;
import com.zalrelia.core.SectionBase;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.UnitDescriptor;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.pages.DialogCancelListener;
import com.zalrelia.pages.M3FlashPage;
import com.zalrelia.pages.Ms41FlashPages;
import com.zalrelia.pages.ReadReports;
import com.zalrelia.pages.WarningDialogClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public final class DialogTask implements Runnable {
   /**
    * Fixed by the typed constructors (0, 1, 2, 5, 6) or passed to the two generic ones. Any value
    * outside 0 to 7 falls to the default branch.
    */
   public final int kind;
   /**
    * Which argument sits in which Object field depends on the constructor that set kind. run casts
    * them back by kind, so a mismatched kind raises ClassCastException.
    */
   public final Object extra;
   public final Object target;
   public final Object value;
   public final Object owner;
   public final Object payload;

   public DialogTask(AlertDialog dialog, Object result, MainScreen page, Callback callback, File file) {
      this.kind = 6;
      this.extra = dialog;
      this.target = result;
      this.value = page;
      this.owner = callback;
      this.payload = file;
   }

   public DialogTask(EditText keyField, FlashHelpers outcome, MainActivity activity, AccessKey key, AlertDialog dialog) {
      this.kind = 2;
      this.target = keyField;
      this.value = outcome;
      this.owner = activity;
      this.payload = key;
      this.extra = dialog;
   }

   public DialogTask(TextView reportView, String report, AlertDialog dialog, MainActivity activity, File file) {
      this.kind = 0;
      this.target = reportView;
      this.value = report;
      this.extra = dialog;
      this.owner = activity;
      this.payload = file;
   }

   public DialogTask(MainActivity activity, Uri uri, String name, ArrayList attachments, Ref ref) {
      this.kind = 1;
      this.owner = activity;
      this.target = uri;
      this.value = name;
      this.extra = attachments;
      this.payload = ref;
   }

   public DialogTask(MainActivity activity, FlashHelpers previousState, FlashHelpers currentState, String code, String previousCode) {
      this.kind = 5;
      this.owner = activity;
      this.target = previousState;
      this.extra = currentState;
      this.value = code;
      this.payload = previousCode;
   }

   /**
    * Generic layout with the page in target, the dialog in extra and a Ref in value. run reads it
    * this way for kind 7 and for the default branch.
    */
   public DialogTask(Object first, AlertDialog dialog, Ref ref, Object fourth, Object fifth, int kind) {
      this.kind = kind;
      this.target = first;
      this.extra = dialog;
      this.value = ref;
      this.owner = fourth;
      this.payload = fifth;
   }

   /**
    * Generic layout with the activity in owner. run reads it this way for kinds 3 and 4, and kind
    * 1 uses it to post its result as a kind 3 task.
    */
   public DialogTask(Object first, MainActivity activity, Object third, Object fourth, Serializable fifth, int kind) {
      this.kind = kind;
      this.target = first;
      this.owner = activity;
      this.value = third;
      this.extra = fourth;
      this.payload = fifth;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            TextView reportView = (TextView)this.target;
            String report = (String)this.value;
            AlertDialog dialog = (AlertDialog)this.extra;
            MainActivity activity = (MainActivity)this.owner;
            File file = (File)this.payload;
            reportView.setText(report);
            dialog.setTitle("\ud83d\udce1 Probe done");
            // The positive button (-1) is relabelled and rewired, so the same dialog now offers to
            // copy the finished report.
            dialog.getButton(-1).setText("Copy report");
            dialog.getButton(-1).setOnClickListener(new ClickHandler(activity, report, file, dialog));
            activity.logMessage("Adapter probe saved: ".concat(StorageManager.relativePath(file)));
            return;
         }
         case 1: {
            MainActivity activity = (MainActivity)this.owner;
            Uri uri = (Uri)this.target;
            String name = (String)this.value;
            ArrayList attachments = (ArrayList)this.extra;
            Ref ref = (Ref)this.payload;
            byte[] bytes;

            try {
               // The whole stream is buffered in memory. A null stream from the resolver is
               // treated like a failed read.
               InputStream stream = activity.getContentResolver().openInputStream(uri);
               if (stream == null) {
                  bytes = null;
               } else {
                  try {
                     ByteArrayOutputStream out = new ByteArrayOutputStream();
                     byte[] buffer = new byte[65536];
                     int total = 0;

                     int read;
                     // Stop reading once more than 10 MB has come in
                     while ((read = stream.read(buffer)) >= 0) {
                        out.write(buffer, 0, read);
                        total += read;
                        // The cap is checked after each write, so the result can exceed it by up
                        // to one buffer. For example, 10,470,000 bytes read plus a full 65,536
                        // read leaves 10,535,536 bytes kept.
                        if (total > 10485760) {
                           break;
                        }
                     }

                     bytes = out.toByteArray();
                  } catch (Throwable error) {
                     // The stream and the error are handed to closeFinally before the rethrow. An
                     // Exception rethrown here reaches the outer catch and is logged as a read
                     // failure.
                     TuneUtil.closeFinally(stream, error);
                     throw error;
                  }

                  stream.close();
               }
            } catch (Exception error) {
               activity.logMessage("Couldn't read " + name + " to attach: " + error.getMessage());
               bytes = null;
            }

            // bytes is null after any failure. The kind 3 task either attaches it or shows the
            // couldn't-attach message.
            activity.runOnUiThread(new DialogTask(bytes, activity, name, attachments, ref, 3));
            return;
         }
         case 2: {
            EditText keyField = (EditText)this.target;
            FlashHelpers outcome = (FlashHelpers)this.value;
            MainActivity activity = (MainActivity)this.owner;
            AccessKey key = (AccessKey)this.payload;
            String type = key.type;
            String id = key.id;
            AlertDialog dialog = (AlertDialog)this.extra;
            // Re-enabled first, so every outcome below, including the early return, leaves the
            // field editable.
            keyField.setEnabled(true);
            if (outcome instanceof EmptyExpr) {
               // The revoked id is stored so that a later Offline result for the same key can
               // still be refused.
               activity.getPrefs().edit().putString("regRevokedId", id).apply();
               keyField.setError("This key was revoked.");
            } else if (outcome instanceof IdentityExpr) {
               keyField.setError("That key isn't valid. Copy the whole line Tavi sent you.");
            } else if (outcome instanceof FullMax) {
               keyField.setError("This key is already active on " + ((FullMax)outcome).max + " phones (the limit). Got a new phone? Open TaviWorks on one of the other phones, tap \u2261, then Your key, and remove one. Or tap \ud83d\udc1b and tell Tavi.");
            } else if (outcome instanceof MovedKey) {
               keyField.setError("This key was moved to another phone. Tap Activate key again to use it on this one.");
            } else {
               // An Offline result is accepted as a registration unless this id was stored as
               // revoked earlier.
               if (outcome instanceof Offline && id.equals(activity.getPrefs().getString("regRevokedId", null))) {
                  keyField.setError("This key was revoked. Connect to the internet so TaviWorks can check it again.");
                  return;
               }

               boolean ok = outcome instanceof OkStatus;
               SharedPreferences.Editor editor = activity.getPrefs().edit().putString("regKey", key.raw)
                  .putLong("regLastCheck", ok ? System.currentTimeMillis() : 0L);
               OkStatus status = null;
               if (ok) {
                  status = (OkStatus)outcome;
               }

               // proAccess is true only when an OkStatus carries pro equal to TRUE. proEnt and
               // proEntSeen are dropped in every case, and regRevokedId is removed only after an
               // OkStatus.
               SharedPreferences.Editor entitlementEditor = editor.putBoolean("proAccess", status != null ? Intrinsics.areEqual(status.pro, Boolean.TRUE) : false)
                  .remove("proEnt").remove("proEntSeen");
               if (ok) {
                  entitlementEditor.remove("regRevokedId");
               }

               entitlementEditor.apply();
               if (status != null) {
                  activity.applyServerEntitlement(key, status);
               }

               // Messages and the result dialog go to the activity returned by findOtherActivity
               // when there is one, else to this activity.
               MainActivity shown = activity.findOtherActivity();
               if (shown == null) {
                  shown = activity;
               }

               shown.logMessage("Registered: " + (Intrinsics.areEqual(type, "pass") ? "Tavi Pass" : "key") + " " + id);
               MainActivity.dismissQuietly(dialog);
               String title = Intrinsics.areEqual(type, "pass") ? "\ud83d\udd11 Tavi Pass active" : "\u2714 Registered";
               String fullName = key.name;
               boolean pass = Intrinsics.areEqual(type, "pass");
               String firstName = TextOps.joinSpaced(fullName, ' ', fullName);
               String greeting;
               String closing;
               if (pass) {
                  greeting = "Welcome, ";
                  closing = "! Tavi gave you a Tavi Pass, a free key he hands out personally to a few people. Enjoy TaviWorks with no start-up wait.";
               } else {
                  greeting = "Thanks for the support, ";
                  closing = "! TaviWorks is registered to you. No more start-up wait, and the tuning modules are unlocked.";
               }

               shown.showMessage(title, StringUtils.appendThreeStrings(greeting, firstName, closing) + "\n\n\ud83d\udd12 Please keep your key to yourself. Key use is monitored, and shared keys are detected and turned off.");
            }

            return;
         }
         case 3: {
            byte[] bytes = (byte[])this.target;
            MainActivity activity = (MainActivity)this.owner;
            String name = (String)this.value;
            ArrayList attachments = (ArrayList)this.extra;
            Ref ref = (Ref)this.payload;
            // bytes is null when kind 1 could not open or read the Uri.
            if (bytes == null) {
               activity.showMessage("Couldn't attach that", "TaviWorks couldn't read " + name + ".");
            } else {
               MainActivity.addAttachment(activity, name, attachments, ref, bytes);
            }

            return;
         }
         case 4: {
            SectionBase result = (SectionBase)this.target;
            MainActivity activity = (MainActivity)this.owner;
            PhoneInfo phone = (PhoneInfo)this.value;
            AccessKey key = (AccessKey)this.extra;
            KeyDrawAction action = (KeyDrawAction)this.payload;
            // NullEntry means no answer came back. Every other result is handed to the action, and
            // only an OkResult is also logged.
            if (result instanceof NullEntry) {
               Toast.makeText(activity, "No connection. Try again.", 1).show();
            } else {
               if (result instanceof OkResult) {
                  activity.logMessage("Removed phone " + phone.id + " from key " + key.id);
               }

               action.handle(result);
            }

            return;
         }
         case 5: {
            MainActivity activity = (MainActivity)this.owner;
            FlashHelpers previousState = (FlashHelpers)this.target;
            FlashHelpers currentState = (FlashHelpers)this.extra;
            String code = (String)this.value;
            String previousCode = (String)this.payload;
            // This variant stands for the no-payment state. A state equal to it clears the
            // matching saved pay keys below.
            LinkVariant none = LinkVariant.VARIANT_A;
            MainActivity shown = activity.findOtherActivity();
            if (shown == null) {
               shown = activity;
            }

            Paid paid;
            // A Paid state wins, and the previous one is checked first. For example, a Paid
            // previous state with a Thanks current state uses the previous key together with
            // previousCode.
            if (previousState instanceof Paid) {
               paid = (Paid)previousState;
            } else {
               paid = null;
            }

            if (paid == null) {
               if (currentState instanceof Paid) {
                  paid = (Paid)currentState;
               } else {
                  paid = null;
               }
            }

            if (paid != null) {
               MainActivity.activeFlag = true;
               MainActivity.dirtyFlag = false;
               boolean isCurrent = paid == currentState;
               String token = paid.key;
               // isCurrent picks the code that belongs to the chosen Paid state. A null code is
               // shown as empty text.
               String usedCode = isCurrent ? code : previousCode;
               String shownCode = usedCode == null ? "" : usedCode;
               boolean pro = paid.pro;
               // A token that doesn't parse clears the pay prefs, clears activeFlag and shows a
               // dialog with the code. A parsed key starts a session on a new thread instead.
               AccessKey parsed = LicenseClient.parseToken(token);
               if (parsed == null) {
                  MainActivity.clearPayPrefs(shown);
                  MainActivity.activeFlag = false;
                  shown.logMessage("Payment key for " + shownCode + " didn't check out");
                  shown.postDialog(
                     new DialogConfig(
                        "payment",
                        "Payment came through, key didn't",
                        StringUtils.appendThreeStrings(
                           "Thanks for the support! Your payment came through, but the key that came back didn't check out.\n\nTap the \ud83d\udc1b button and send Tavi a message with your code ",
                           shownCode,
                           ", and he'll sort out your key."
                        ),
                        null,
                        248
                     )
                  );
               } else {
                  new Thread(new SessionStarter(shown, parsed, shownCode, pro, isCurrent)).start();
               }
            } else {
               MainActivity.dirtyFlag = false;
               if (currentState instanceof Thanks) {
                  Thanks total = (Thanks)currentState;
                  double amount = total.amount;
                  // A current Thanks above 0.001 with a code is saved only if its amount is at
                  // least the previous Thanks amount, which counts as 0 when there is none. For
                  // example, 5.0 after 3.0 is saved, while 2.0 after 3.0 falls through to the
                  // previous-state handling.
                  if (amount > 0.001 && code != null) {
                     Thanks previousTotal;
                     if (previousState instanceof Thanks) {
                        previousTotal = (Thanks)previousState;
                     } else {
                        previousTotal = null;
                     }

                     if (amount >= (previousTotal != null ? previousTotal.amount : 0.0)) {
                        SharedPreferences.Editor editor = activity.getPrefs().edit().putString("payCode", code)
                           .putLong("payAt", activity.getPrefs().getLong("payPrevAt", System.currentTimeMillis()))
                           .putFloat("payTotal", 0.0F);
                        if (previousCode != null) {
                           editor.putString("payPrevCode", previousCode)
                              .putLong("payPrevAt", activity.getPrefs().getLong("payAt", System.currentTimeMillis()));
                        } else {
                           editor.remove("payPrevCode").remove("payPrevAt");
                        }

                        editor.apply();
                        shown.recordPayment(code, total.amount);
                        // Returning here skips the previous-state handling below once the current
                        // payment is recorded.
                        return;
                     }
                  }
               } else if (Intrinsics.areEqual(currentState, none)) {
                  activity.getPrefs().edit().remove("payPrevCode").remove("payPrevAt").apply();
               }

               // Reached when neither state is Paid and the current Thanks was not saved. A
               // previous Thanks with a code is recorded, while a previous no-payment state clears
               // payCode, payAt and payTotal and stops bootSession.
               if (previousState instanceof Thanks) {
                  if (previousCode != null) {
                     shown.recordPayment(previousCode, ((Thanks)previousState).amount);
                  }
               } else if (Intrinsics.areEqual(previousState, none)) {
                  activity.getPrefs().edit().remove("payCode").remove("payAt").remove("payTotal").apply();
                  PeriodicUpdater session = shown.bootSession;
                  if (session != null) {
                     session.stop();
                  }
               }
            }

            return;
         }
         case 6: {
            Dialog dialog = (AlertDialog)this.extra;
            Object result = this.target;
            MainScreen page = (MainScreen)this.value;
            Callback callback = (Callback)this.owner;
            File file = (File)this.payload;

            try {
               // A failed dismiss is ignored so the result is still handled.
               dialog.dismiss();
            } catch (Exception ignored) {
            }

            // A non-Failure result is treated as a LogDefinition and passed to the callback only
            // while the activity is alive. A Failure with a non-null cause goes to showLogError.
            boolean failed = result instanceof Failure;
            if (!failed) {
               LogDefinition definition = (LogDefinition)result;
               if (page.activity.isAlive()) {
                  callback.accept(definition);
               }
            }

            Throwable error = null;
            if (failed) {
               error = ((Failure)result).cause;
            }

            if (error != null) {
               MainScreen.showLogError(page, file, error);
            }

            return;
         }
         case 7: {
            Ms41FlashPages page = (Ms41FlashPages)this.target;
            Dialog dialog = (AlertDialog)this.extra;
            Ref unitRef = (Ref)this.value;
            Ref errorRef = (Ref)this.owner;
            Payload request = (Payload)this.payload;
            // Runs before the dialog is dismissed and before any of the checks below, whatever
            // their outcome.
            page.activity.resetThenRefresh();

            try {
               dialog.dismiss();
            } catch (Exception ignored) {
            }

            UnitDescriptor unit = (UnitDescriptor)unitRef.value;
            // unitRef and errorRef were filled by the read step. A null unit whose error contains
            // the DME-number text gets its own message; any other null unit gets the generic one
            // below.
            if (unit == null) {
               String error = (String)errorRef.value;
               if (error != null && PathUtils.contains(error, "The car's DME is BMW number", false)) {
                  // busy is cleared on each exit that ends the flash attempt here. Paths that go
                  // on to another dialog or step leave it set.
                  page.busy = false;
                  page.activity.showMessage("Can't flash this car", errorRef.value + "\n\nOnly IDENT was sent.");
                  return;
               }
            }

            if (unit == null) {
               page.busy = false;
               MainActivity activity = page.activity;
               String error = (String)errorRef.value;
               activity.showMessage("No MS41 found", "TaviWorks couldn't read the DME, so nothing was sent but reads.\n\nCheck the cable, the K-line switch and that the key is ON.\n\n(" + (error == null ? "no answer" : error) + ")");
            } else if (!page.activity.isAlive()) {
               page.busy = false;
            } else {
               page.activity.logMessage(StringUtils.appendFourStrings("MS41 flash: DME ", unit.name, ", unit ", TextOps.padTo(12, unit.unitKey), "\u2026"));
               LinkedHashMap steps = (LinkedHashMap) Ms41Catalog.programs;
               // Only DME names that are keys of Ms41Catalog.programs can be flashed. The refusal
               // message lists those keys, joined with commas.
               if (steps.get(unit.name) == null) {
                  page.busy = false;
                  page.activity.showMessage("Can't flash this car", StringUtils.appendFourStrings("The car's DME is BMW number ", unit.name, ". TaviWorks only writes tunes to MS41 ", CollectionOps.joinWithComma(steps.keySet(), ", ", null, null, null, 62), ".\n\nNothing was written."));
               } else {
                  // A non-zero count marks a flash of this DME that didn't finish
                  boolean interrupted = page.getUnlockGate().unitCount(unit.unitKey) != 0L;
                  // When a flash was left unfinished and request.flag is unset, the user is asked
                  // first. With the flag set, the flow goes on to look for a backup.
                  if (interrupted && !request.flag) {
                     page.showUnfinishedFlashDialog(unit);
                  } else {
                     // The loaded read is checked against this DME only when request.flag is unset
                     // and a read is loaded. A non-null problem stops the flash.
                     if (!request.flag) {
                        Ms41Ecu image = ReadReports.currentRead;
                        if (image != null) {
                           String problem = FlashHelpers.checkImage(image, ReadReports.currentName, page.activity.hasBetaAccess(), unit.name);
                           if (problem != null) {
                              page.busy = false;
                              page.activity.showMessage("Can't flash this file", problem.concat("\n\nOnly reads were sent."));
                              return;
                           }
                        }
                     }

                     // Candidates are every entry in the bins directory plus the plain files in
                     // the backups directory. A null listFiles result counts as an empty list.
                     BackupList backups = (BackupList)page.lazyBackupSource.getValue();
                     Collection backupFiles = EmptyItems.INSTANCE;
                     File[] binFiles = StorageManager.getBinsDir().listFiles();
                     Collection reads = binFiles != null ? ArrayOps.toList(binFiles) : backupFiles;
                     File[] savedFiles = StorageManager.getBackupsDir().listFiles();
                     if (savedFiles != null) {
                        ArrayList<File> list = new ArrayList<>();
                        backupFiles = list;
                        for (File file : savedFiles) {
                           if (file.isFile()) {
                              list.add(file);
                           }
                        }
                     }

                     TuneBlob match = backups.findValidFile(CollectionOps.concat(reads, backupFiles), unit.unitKey, unit.name);
                     if (match == null) {
                        // With no matching backup, an interrupted flash stops, because there is
                        // nothing to put back. Otherwise the user is offered a read-only backup
                        // first.
                        if (interrupted) {
                           page.busy = false;
                           page.activity.showMessage("No backup of this DME", "The last flash of this DME didn't finish, and there's no good full read of it on this phone to put back. Copy this car's backup (a 256K read) into TaviWorks/Bins/Backups, then try again. Don't start the car.");
                        } else {
                           new AlertDialog.Builder(page.activity).setTitle("No backup of this DME yet")
                              .setMessage("TaviWorks needs a full read of this exact DME before its first flash, so its own tune can always go back on.\n\nIt takes about 5 minutes and only reads. Keep the key ON and the charger connected.")
                              .setPositiveButton("Read it now", new DialogClickHandler(page, request, unit, 6))
                              .setNegativeButton("Cancel", new WarningDialogClick(page, 3))
                              .setOnCancelListener(new DialogCancelListener(page, 2))
                              .show();
                        }
                     } else {
                        // When match.verified is set, a log line names the file being used in
                        // place of the first backup.
                        if (match.verified) {
                           MainActivity activity = page.activity;
                           StringUtils.logPair("MS41 flash: the backup first used for this DME is gone; using ", ((File)match.source).getName(), activity);
                        }

                        // request.data is filled from the backup only when it is empty, so data
                        // already in the request is kept.
                        if (request.data == null) {
                           request.data = Ms41Support.toCalibrationImage(match.data);
                        }

                        page.showJumperStep(request, unit, match);
                     }
                  }
               }
            }

            return;
         }
         default: {
            M3FlashPage page = (M3FlashPage)this.target;
            Dialog dialog = (AlertDialog)this.extra;
            Ref errorRef = (Ref)this.value;
            MssImage image = (MssImage)this.owner;
            Ref identRef = (Ref)this.payload;
            page.activity.resetThenRefresh();

            try {
               dialog.dismiss();
            } catch (Exception ignored) {
            }

            // The default branch handles the M3FlashPage ident result. A dead activity or a stored
            // error ends the attempt and clears busy.
            if (!page.activity.isAlive()) {
               page.busy = false;
            } else if (errorRef.value != null) {
               page.busy = false;
               page.activity.showMessage("No DME found", "TaviWorks couldn't read the DME, so nothing was sent but IDENT.\n\nCheck the cable, the K-line switch and that the key is ON.\n\n(" + errorRef.value + ")");
            } else {
               String ident = (String)identRef.value;
               MainActivity activity = page.activity;
               // The flash kind for this ident chooses the next step: offering a backup restore,
               // asking about cut-off recovery, or the normal flash confirm with the default text.
               CutFlash$Kind flashKind = activity.getFlashKind("MSS54", ident);
               switch (flashKind) {
                  case RECOVERY:
                     page.offerBackupRestore(ident);
                     break;
                  case ASK:
                     activity.askCutOffRecovery("MSS54", ident, new MultiLambda(page, image, ident, 14));
                     break;
                  default:
                     page.showFlashConfirm(image, ident, null, TextOps.joinWithChar(TuneUtil.defaultText, '.'));
                     break;
               }
            }

            return;
         }
      }
   }
}
