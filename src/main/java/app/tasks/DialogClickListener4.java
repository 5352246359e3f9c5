/*
 * Serves as the click handler for many dialog buttons, choosing its action from variant; target is
 * a MainActivity for variants 0 to 8 and an AtomicBoolean for any other variant. Some buttons
 * navigate or switch pages, others open system settings screens, request storage permissions,
 * close the task or check for updates. Variant 3 opens a second confirmation dialog whose positive
 * button is a new instance with variant 4, so the stored preferences are only cleared after that
 * second tap.
 */
package app.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.zalrelia.MainActivity;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DialogClickListener4 implements DialogInterface.OnClickListener {
    public final int variant;
    public final Object target;

    /**
     * Arguments arrive as (variant, target); the cast in onClick fails if target's type does not
     * match the variant.
     */
    public DialogClickListener4(int i, Object obj) {
        this.variant = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.variant) {
            // Variants 0 and 1 behave the same.
            case 0:
                MainActivity.navigate((MainActivity) this.target, null, 0, 7);
                return;
            case 1:
                MainActivity.navigate((MainActivity) this.target, null, 0, 7);
                return;
            case 2: {
                MainActivity mainActivity = (MainActivity) this.target;
                Set set = MainActivity.previewKeys;
                mainActivity.showPage(2);
                return;
            }
            case 3: {
                MainActivity mainActivity2 = (MainActivity) this.target;
                Set set2 = MainActivity.previewKeys;
                DialogClickListener4 dialogClickListener4 = new DialogClickListener4(4, mainActivity2);
                // Back has a null listener, so it only dismisses the dialog.
                new AlertDialog.Builder(mainActivity2).setTitle("Car runs fine?").setMessage("Only if the car starts and runs normally. This stops the warning.").setPositiveButton("Yes, it runs", dialogClickListener4).setNegativeButton("Back", null).show();
                return;
            }
            case 4: {
                MainActivity mainActivity3 = (MainActivity) this.target;
                Set set3 = MainActivity.previewKeys;
                // Removes the three flash-state keys in one editor; apply() updates the in-memory
                // preferences at once and writes to disk asynchronously.
                mainActivity3.getPrefs().edit().remove("flashStartedAt").remove("flashInProgress").remove("flashFamily").apply();
                return;
            }
            case 5: {
                Context context = (MainActivity) this.target;
                // The static flag is raised before startActivity, so it stays raised even if the
                // launch throws.
                MainActivity.awaitingInstallPermission = true;
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
                return;
            }
            case 6: {
                MainActivity mainActivity4 = (MainActivity) this.target;
                Set set4 = MainActivity.previewKeys;
                // From API 30 storage access is granted on the all-files settings screen; earlier
                // releases use the runtime storage permissions.
                if (Build.VERSION.SDK_INT >= 30) {
                    try {
                        Intent intent2 = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + mainActivity4.getPackageName()));
                        mainActivity4.startActivity(intent2);
                    } catch (Exception exception) {
                        // Falls back to the general screen when the per-app one can't be opened
                        try {
                            // Second attempt without a package URI; if this too throws, the
                            // failure is logged and a toast tells the user the manual path.
                            mainActivity4.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                        } catch (Exception e) {
                            TextHelper.logPair("Couldn't open the All files access screen: ", e.getMessage(), mainActivity4);
                            Toast.makeText(mainActivity4, "Couldn't open that screen. In Settings \u2192 Apps \u2192 VaneWorks \u2192 Permissions, allow All files access.", 1).show();
                        }
                    }
                } else {
                    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
                    // The result arrives in the activity's permission-result callback with request
                    // code 77.
                    mainActivity4.requestPermissions(permissions, 77);
                }
                return;
            }
            case 7: {
                Activity activity = (MainActivity) this.target;
                Set set5 = MainActivity.previewKeys;
                // Finishes the activity and removes its task from the recent tasks list.
                activity.finishAndRemoveTask();
                return;
            }
            case 8: {
                MainActivity mainActivity5 = (MainActivity) this.target;
                Set set6 = MainActivity.previewKeys;
                mainActivity5.checkForUpdate(true, false);
                return;
            }
            default: {
                AtomicBoolean resumeSent = (AtomicBoolean) this.target;
                Set set7 = MainActivity.previewKeys;
                // Set through the AtomicBoolean so the value is visible to other threads reading
                // it.
                resumeSent.set(true);
                return;
            }
        }
    }
}
