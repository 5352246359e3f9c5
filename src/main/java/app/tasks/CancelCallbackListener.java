package app.tasks;

import android.content.DialogInterface;

import p.Callback;

// Reports false to the callback when the dialog is cancelled.
public final class CancelCallbackListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        // A back press or an outside touch closes the dialog as a false result.
        callback.invoke(Boolean.FALSE);
    }

    public final Callback callback;

    public CancelCallbackListener(Callback callback) {
        this.callback = callback;
    }
}
