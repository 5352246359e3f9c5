/*
 * Starts MainActivity, optionally talking to a local DME server, and lets three seconds of looper
 * time pass. It then renders the activity window and any showing dialog into a single bitmap. The
 * dialog lives in its own window, so it is drawn separately: centred over a dimming layer on top
 * of the laid-out screen.
 */
package com.zalrelia;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalrelia.standin.StandInDme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host (README): starts MainActivity under Robolectric, lets it settle, and
 * writes what the screen shows, the front dialog drawn over the activity, to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The host starts with no external storage volume; the storage checks read the first one. */
    @Before
    public void addStorageVolume() {
        ShadowEnvironment.addExternalDir("storage");
    }

    @Test
    public void start() throws Exception {
        // With DME_IMAGE set, the stand-in DME serves that image as the Wi-Fi adapter on loopback.
        String image = System.getenv("DME_IMAGE");
        // Leaving DME_IMAGE unset or empty skips the server, and the app starts with its default
        // connection settings.
        if (image != null && !image.isEmpty()) {
            String ident = System.getenv("DME_IDENT");
            // The DS2 server listens on port 35000, and a fixed ident is used when DME_IDENT is
            // not set.
            StandInDme.fromFile(StandInDme.Protocol.DS2, image, ident == null ? "75193080D12342603" : ident).listen(35000);
            RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0).edit()
                    .putBoolean("useBench", true).putString("benchAddr", "127.0.0.1").commit();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds lets the splash and start-up dialogs settle before the capture.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        View screen = activity.getWindow().getDecorView().getRootView();
        int width = 1080;
        int height = 2100;
        // Views need a measure and a layout pass before draw. Without them they have zero size and
        // nothing would be drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View front = dialog.getWindow().getDecorView().getRootView();
            // At 90% width the dialog is 1080 * 9 / 10 = 972 pixels wide, and its height is capped
            // at 2100 * 8 / 10 = 1680.
            int dialogWidth = width * 9 / 10;
            layout(front, dialogWidth, height * 8 / 10);
            // Black at alpha 110 out of 255 dims the screen behind the dialog.
            canvas.drawARGB(110, 0, 0, 0);
            canvas.save();
            // The dialog is centred: x is (1080 - 972) / 2 = 54, and y is taken from the dialog's
            // measured height.
            canvas.translate((width - dialogWidth) / 2f, (height - front.getMeasuredHeight()) / 2f);
            front.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out.getAbsolutePath());
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        // AT_MOST lets the dialog take its content height up to the cap, and the max with 1 keeps
        // the layout at least one pixel tall.
        view.layout(0, 0, width, Math.max(view.getMeasuredHeight(), 1));
    }
}
