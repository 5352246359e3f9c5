/*
 * Helper bound to an activity and a graph page that builds option rows for choice lists and hands
 * a file to other apps through the system share chooser. addOptionRow is static and uses the
 * sharer only for its view factory; each row is a full-width button followed by a muted hint line.
 * shareFile turns the file into a content URI and grants read access on both the send intent and
 * the chooser. It reports failures through the activity's message dialog instead of throwing.
 */
package com.zalrelia.pages;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.ThemeColors;
import com.zalrelia.ui.ThemeColors2;

import app.tasks.ShareHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.io.File;

public final class FileSharer {
    public final MainActivity activity;
    public final GraphPage model;
    public final ViewFactory ui;

    public static final int backgroundColor = Color.parseColor("#10142A");
    public static final int accentColor = ThemeColors2.surface;
    public static final int initFlag = 0;

    public final File file;
    public final ModelCallback event;

    public FileSharer(MainActivity activity, GraphPage model, File file, ModelCallback event) {
        this.activity = activity;
        this.model = model;
        this.file = file;
        this.event = event;
        // The view factory is fetched once here and reused by addOptionRow for every row.
        this.ui = activity.getUi();
    }

    public static final void addOptionRow(FileSharer sharer, LinearLayout layout, q.n_2 buttonRef, String title, String hint, int kind, boolean selected, p.a_2 onClick) {
        ViewFactory ui = sharer.ui;
        GrowButton row = ui.makeButton(title, kind, new AdaptationFlags(buttonRef, onClick, 6));
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the row spans the layout's
        // width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = ui.dp(10);
        row.setLayoutParams(params);
        row.setMinHeight(ui.dp(48));
        ViewFactory.markSelected(row, selected);
        layout.addView(row);
        TextView hintView = ViewFactory.makeText$default(ui, hint, 12.5F, ThemeColors2.textMuted, 8);
        hintView.setPadding(ui.dp(4), ui.dp(2), 0, ui.dp(4));
        layout.addView(hintView);
    }

    public final void shareFile(File file, String mimeType, String subject, String message, String chooserTitle) {
        MainActivity activity = this.activity;
        Uri shareUri = ShareHelper.getShareUri(activity, file);
        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app open the content
        // URI.
        Intent shareIntent = new Intent("android.intent.action.SEND").setType(mimeType).putExtra("android.intent.extra.STREAM", shareUri).putExtra("android.intent.extra.SUBJECT", subject).addFlags(1);
        Intrinsics.checkNotNullExpressionValue(shareIntent, "addFlags(...)");
        if (message != null) {
            shareIntent.putExtra("android.intent.extra.TEXT", message);
        }
        // The URI is also set as ClipData because Android carries the read grant on an ACTION_SEND
        // intent through its clip data.
        shareIntent.setClipData(ClipData.newRawUri(file.getName(), shareUri));
        try {
            activity.startActivity(Intent.createChooser(shareIntent, chooserTitle).addFlags(1));
        } catch (ActivityNotFoundException e) {
            // Only the subtype is named, e.g. "application/zip" gives "zip"; a type with no slash
            // is used whole.
            activity.showMessage("No app to share with", "Nothing on this phone can take a " + StringsKt.substringAfterLast(mimeType, '/', mimeType) + " file.");
        } catch (Exception e2) {
            // chooserTitle is reused to hold the error text, falling back to toString() when the
            // exception has no message.
            String message2 = e2.getMessage();
            if (message2 != null) {
                chooserTitle = message2;
            } else {
                chooserTitle = e2.toString();
            }
            activity.showMessage("Couldn't share", chooserTitle);
        }
    }
}
