/*
 * Runnable that finishes two long operations on the UI side, chosen by constructor. Kind 0 handles
 * the server's answer to a payment registration. Depending on whether a key is already held and on
 * the result's type, it reports a refusal, reports a key at its device limit, or saves the key and
 * pro flag and thanks the user; each path clears the pending payment prefs. Kind 1 wraps up a
 * flash: it clears flash state, records the module on success, dismisses the progress dialog,
 * refreshes the panel and shows the outcome. SessionStarter builds the kind 0 task after its
 * register call and posts it with runOnUiThread.
 */
package app.tasks;

import android.app.AlertDialog;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.EmptyExpr;
import com.zalrelia.core.FullMax;
import com.zalrelia.core.IdentityExpr;
import com.zalrelia.core.Ms45Ident;
import com.zalrelia.core.OkStatus;
import com.zalrelia.pages.FlashPanel;

public final class PaymentFlashTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object payload;
    /**
     * Holds the AccessKey for kind 0 and the progress AlertDialog for kind 1. payload, code,
     * success and legacy likewise change meaning with the kind.
     */
    public final Object info;
    public final String code;
    public final boolean success;
    public final boolean legacy;

    /**
     * pro says the payment already granted pro access. codeFromBefore only adds a "(code from
     * before)" note to the log line.
     */
    public PaymentFlashTask(MainActivity activity, FlashHelpers result, AccessKey keyInfo, String code, boolean pro, boolean codeFromBefore) {
        this.kind = 0;
        this.target = activity;
        this.payload = result;
        this.info = keyInfo;
        this.code = code;
        this.success = pro;
        this.legacy = codeFromBefore;
    }

    public PaymentFlashTask(FlashPanel panel, boolean success, Ms45Ident ident, AlertDialog progressDialog, boolean legacy, String failMessage) {
        this.kind = 1;
        this.target = panel;
        this.success = success;
        this.payload = ident;
        this.info = progressDialog;
        this.legacy = legacy;
        this.code = failMessage;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.target;
                FlashHelpers result = (FlashHelpers) this.payload;
                AccessKey keyInfo = (AccessKey) this.info;
                String code = this.code;
                boolean pro = this.success;
                boolean codeFromBefore = this.legacy;
                // Messages and dialogs go to another MainActivity when findOtherActivity returns
                // one. Prefs are still read and written through the activity that created the
                // task.
                MainActivity activity = mainActivity.findOtherActivity();
                if (activity == null) {
                    activity = mainActivity;
                }
                // The static activeFlag is cleared on every path of this branch before the result
                // is looked at.
                MainActivity.activeFlag = false;
                // When the shown activity already has a valid key, only the pending payment prefs
                // are cleared. Nothing is saved, logged or shown.
                if (activity.getValidRegKey() != null) {
                    MainActivity.clearPayPrefs(mainActivity);
                } else if (!(result instanceof EmptyExpr) && !(result instanceof IdentityExpr)) {
                    // Reached for any result other than EmptyExpr or IdentityExpr, which both go
                    // to the refused branch at the end. A FullMax result means the key hit its
                    // device limit, so the key is not stored.
                    if (result instanceof FullMax) {
                        MainActivity.clearPayPrefs(mainActivity);
                        String str = keyInfo.id;
                        activity.logMessage("Payment key " + str + " is already active on " + ((FullMax) result).max + " phones (not saved on this one)");
                        activity.showDialog(new DialogConfig("payment", "Key already in use", "Your payment came through, but this key (" + keyInfo.id + ") is already active on " + ((FullMax) result).max + " phones, which is the limit for one key.\n\nTap the 🐛 button and send a key request, and Sam can free up your key.", null, 248));
                    } else {
                        // ok is true only for an OkStatus. It sets regLastCheck to the current
                        // time; any other accepted result type stores 0 there.
                        boolean ok = result instanceof OkStatus;
                        // A pro flag already passed in wins. Otherwise pro comes from OkStatus.pro
                        // being exactly Boolean.TRUE, so null or false leaves it off.
                        if (!pro) {
                            OkStatus okResult = result instanceof OkStatus ? (OkStatus) result : null;
                            pro = okResult != null ? kotlin.jvm.internal.Intrinsics.areEqual(okResult.pro, Boolean.TRUE) : false;
                        }
                        // One edit saves the raw key, the check time and the pro flag, and drops
                        // proEnt and proEntSeen. apply commits the edit in memory at once and
                        // writes it to disk in the background.
                        mainActivity.getPrefs().edit().putString("regKey", keyInfo.raw).putLong("regLastCheck", ok ? System.currentTimeMillis() : 0L).putBoolean("proAccess", pro).remove("proEnt").remove("proEntSeen").apply();
                        OkStatus okStatus = result instanceof OkStatus ? (OkStatus) result : null;
                        if (okStatus != null) {
                            mainActivity.applyServerEntitlement(keyInfo, okStatus);
                        }
                        MainActivity.clearPayPrefs(mainActivity);
                        StringBuilder append = new StringBuilder().append("Registered by payment: key ").append(keyInfo.id).append(pro ? " + Tunebench Pro" : "");
                        activity.logMessage(append.append(codeFromBefore ? " (code from before)" : "").toString());
                        // A progress dialog left on the shown activity is dismissed before the
                        // success dialog opens.
                        AlertDialog alertDialog = activity.progressDialog;
                        if (alertDialog != null) {
                            MainActivity.dismissQuietly(alertDialog);
                        }
                        // The two success dialogs differ only in their title and the features they
                        // list.
                        if (pro) {
                            activity.showDialog(new DialogConfig("payment", "✔ Registered + ⭐ Tunebench Pro", "Your payment came through. Thanks, " + w.g_2.Z(keyInfo.name, ' ', keyInfo.name) + "! Tunebench is registered to you with Tunebench Pro: no more start-up wait, and the tuning modules, Engine & DME swaps and Optimize my tune are unlocked (Coding too when it's out).\n\nYour key is saved in the app. Tap ≡, then Your key, to copy it for a new phone.\n\n🔒 Please keep your key to yourself. Key use is monitored, and shared keys are detected and turned off.", null, 248));
                            return;
                        }
                        activity.showDialog(new DialogConfig("payment", "✔ Registered 💙", "Your payment came through. Thanks, " + w.g_2.Z(keyInfo.name, ' ', keyInfo.name) + "! Tunebench is registered to you: no more start-up wait, and the tuning modules are unlocked (on the Tune tab).\n\nYour key is saved in the app. Tap ≡, then Your key, to copy it for a new phone.\n\n🔒 Please keep your key to yourself. Key use is monitored, and shared keys are detected and turned off.", null, 248));
                        return;
                    }
                } else {
                    // EmptyExpr and IdentityExpr results land here. The payment prefs are cleared
                    // and the message quotes the code for the user to send.
                    MainActivity.clearPayPrefs(mainActivity);
                    activity.logMessage("Payment key " + keyInfo.id + " was refused by the server");
                    activity.showDialog(new DialogConfig("payment", "Payment came through, key didn't", "Thanks for the support! Your payment came through, but the server refused the key (" + keyInfo.id + ").\n\nTap the 🐛 button and send Sam a message with your code " + code + ", and he'll sort out your key.", null, 248));
                }
                return;
            }
            default: {
                FlashPanel panel = (FlashPanel) this.target;
                boolean success = this.success;
                Ms45Ident ident = (Ms45Ident) this.payload;
                AlertDialog progressDialog = (AlertDialog) this.info;
                boolean legacy = this.legacy;
                String failMessage = this.code;
                // These steps run whether or not the flash worked. Only a success records the
                // module with the ident's part number before the state reset.
                LogService.notifier.setActive(panel.activity, "flash", false);
                panel.activity.flashLogFile = null;
                if (success) {
                    panel.activity.setModule("MS45", ident.partNumber);
                }
                panel.activity.resetThenRefresh();
                panel.flashInProgress = false;
                // Any exception from dismiss is swallowed, so the panel refresh and the result
                // message still happen.
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
                panel.refreshPanel();
                // When the activity is no longer alive, no result dialog is shown, though the
                // state above has already been reset.
                if (!panel.activity.isAlive()) {
                    return;
                }
                if (success) {
                    new AlertDialog.Builder(panel.activity).setTitle("✔ Flash complete").setMessage("The DME checked the signature and took it.\n\nTurn the key OFF, wait 10 seconds, then back to position 2. Then start it and check LIVE data.").setPositiveButton("OK", null).show();
                    return;
                } else if (!legacy) {
                    panel.activity.showMessage("✘ Flash failed", !w.g_2.B(failMessage, "Nothing was written", false) ? "Nothing was written to the DME. It still has its old tune.\n\n".concat(failMessage) : failMessage);
                    return;
                } else {
                    panel.activity.showMessage("✘ Flash failed", failMessage.concat("\n\nDON'T turn the key off. Check the cable and battery, then press Flash again. The DME will take a new flash."));
                    return;
                }
            }
        }
    }
}
