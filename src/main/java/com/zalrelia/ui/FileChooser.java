/*
 * Builds and runs a file-picking dialog whose list is loaded off the UI thread. The constructor
 * creates the views; buildDialog assembles them into an AlertDialog and starts the first load.
 * showLoading rebuilds the bucket and path rows, shows the spinner and starts a FileListLoader
 * thread tagged with a new loadCounter value. That loader posts its result back, showFiles draws
 * the rows, and the first result opens the dialog. Taps on rows add files to or remove them from
 * the selected map, and the confirm button label reflects its size.
 */
package com.zalrelia.ui;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import collections.Collections2;
import collections.IndexChecks;
import functions.Action;
import functions.Callback;
import io.FileIo;
import app.tasks.ActionRunnable2;
import app.tasks.ClickHandler;
import app.tasks.ClickHandler2;
import app.tasks.DeferredAction;
import app.tasks.DialogActionListener;
import app.tasks.ShareHelper;
import app.tasks.StorageManager;
import app.tasks.TextHelper;
import text.PathUtils;
import text.Strings;
import tuples.AxisTriple;
import tuples.Pair;

import com.zalrelia.MainActivity;
import com.zalrelia.R;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.pages.ScrollOrHideTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

// Reusable “pick a file” dialog: tap logs to compare,
// tap a bin to use, with search-everywhere and separate-app hand-off
public final class FileChooser {
    public final MainActivity activity;
    public final String title;
    public final File startDir;
    public final List buckets;
    public final int accentColor;
    public final Action fileSource;
    public final Action driveSource;
    public final AxisTriple emptyState;
    public final String emptyMessage;
    public final String selectedLabel;
    public final Callback onPick;
    public final String confirmLabel;
    public final boolean allowDelete;
    public final boolean allowShare;
    public final Callback onDismiss;
    /**
     * Keyed by file path, which styleRow uses to test selection. Insertion order decides the order
     * of the list handed to onPick.
     */
    public final LinkedHashMap selected;
    public final ViewFactory uiFactory;
    public final TextFitLinearLayout bucketRow;
    public final TextFitLinearLayout pathRow;
    public final LinearLayout listContainer;
    public final TextView statusText;
    public final ProgressBar spinner;
    public final SimpleDateFormat dateFormat;
    public final Handler mainHandler;
    /**
     * This stays null until buildDialog runs. Code that needs it calls
     * Intrinsics.throwUninitializedPropertyAccessException("dlg") when it is null.
     */
    public AlertDialog dialog;
    /**
     * Incremented by each showLoading; a loader result carrying an older value is dropped, so only
     * the latest load fills the list.
     */
    public int loadCounter;
    /**
     * Switches the chooser between the bucket lists and the fileSource search: it picks the back
     * chip, the emptyState texts and fileSource as the list to load.
     */
    public boolean inFolder;
    /**
     * Index into buckets whose Action supplies the files when not inFolder.
     */
    public int selectedBucket;

    /**
     * Paints one row for its current selection state, so it can be called again after a tap to
     * restyle it in place. 16777215 keeps only the low 24 RGB bits of the accent. ORing 671088640
     * gives the ripple a fixed alpha byte, and ORing 1174405120 gives the selected fill a stronger
     * one. check is null in browse mode, so only the background changes there.
     */
    public static final void styleRow(FileChooser fc, File file, TextFitLinearLayout row, TextView check) {
        ViewFactory factory = fc.uiFactory;
        boolean selected = fc.selected.containsKey(file.getPath());
        int accent = fc.accentColor;
        int rgb = 16777215 & accent;
        row.setBackground(new RippleDrawable(ColorStateList.valueOf(671088640 | rgb),
            selected ? ViewFactory.rounded(factory, rgb | 1174405120, 16, (Integer) accent, 8)
                   : ViewFactory.rounded(factory, ThemeColors.surfaceAlt, 16, null, 12), null));
        if (check != null) {
            check.setText(selected ? "✓" : "");
            check.setBackground(selected
                    ? ViewFactory.rounded(factory, accent, 7, null, 12)
                    : factory.outlined(ThemeColors.surfaceRaised, 7, (Integer) ThemeColors.textSecondary, 2));
        }
    }

    /**
     * Appends one row per file to listContainer, after showLoading has emptied it. It also clears
     * the minimum height that showLoading may have pinned. Visibility 0 is VISIBLE and 8 is GONE:
     * the spinner always hides, and the status text shows only for an empty list.
     */
    public final void showFiles(List files) {
        LinearLayout container = listContainer;
        container.setMinimumHeight(0);
        spinner.setVisibility(8);
        statusText.setVisibility(files.isEmpty() ? 0 : 8);
        TextView status = statusText;
        String text2 = inFolder ? (String) emptyState.third : emptyMessage;
        ViewFactory.setStatus(status, text2, Tone.NORMAL);
        // At most 300 rows are built, however many files the loader returned.
        for (File file : (List<File>) Collections2.take(files, 300)) {
            TextView check;
            // Only a chooser with onPick gets the tick box, so browse-only choosers have none.
            if (onPick == null) {
                check = null;
            } else {
                check = new TextView(activity);
                check.setGravity(17);
                check.setTextSize(17.0f);
                check.setTypeface(GaugeFonts.unitFont);
                check.setTextColor(-1);
                check.setContentDescription("Select " + file.getName());
            }
            TextFitLinearLayout row = uiFactory.row();
            row.setPadding(uiFactory.dp(10), uiFactory.dp(10), uiFactory.dp(4), uiFactory.dp(10));
            styleRow(this, file, row, check);
            row.setClickable(true);
            // Taps select or deselect when there is a pick callback; otherwise a tap goes to
            // DialogActionListener with kind 2.
            if (onPick != null) {
                row.setOnClickListener(new ClickHandler(this, file, row, check));
            } else {
                row.setOnClickListener(new DialogActionListener(this, file, 2));
            }
            if (check != null) {
                row.addView(check, new LinearLayout.LayoutParams(uiFactory.dp(28),
                        uiFactory.dp(28)) {
                    {
                        rightMargin = uiFactory.dp(10);
                        gravity = 16;
                    }
                });
            }
            // Type badge
            Pair tag;
            // The first rule that matches wins: any file whose parent folder is named Backups is
            // "BAK" whatever its size. A .bin file gets a size tag only when its length is exactly
            // one of the listed byte counts, for example 118784 = 116 × 1024 gives "116K".
            String parentName = file.getParentFile() != null ? file.getParentFile().getName() : null;
            if (Intrinsics.areEqual(parentName, "Backups")) {
                tag = new Pair("BAK", ThemeColors.gaugeTrack);
            } else if (file.length() == 65536L && TextHelper.matchesFileName(file, "getName(...)", ".bin", true)) {
                tag = new Pair("64K", ThemeColors.secondaryOrange);
            } else if (file.length() == 32768L && TextHelper.matchesFileName(file, "getName(...)", ".bin", true)) {
                tag = new Pair("32K", ThemeColors.secondaryOrange);
            } else if (file.length() == 524288L && TextHelper.matchesFileName(file, "getName(...)", ".bin", true)) {
                tag = new Pair("512K", ThemeColors.accentBlue);
            } else if (file.length() == 118784L && TextHelper.matchesFileName(file, "getName(...)", ".bin", true)) {
                tag = new Pair("116K", ThemeColors.primaryOrange);
            } else if (file.length() == 1048576L && TextHelper.matchesFileName(file, "getName(...)", ".bin", true)) {
                tag = new Pair("1MB", ThemeColors.primaryOrange);
            } else if (TextHelper.matchesFileName(file, "getName(...)", ".xdl", true)) {
                tag = new Pair("XDL", ThemeColors.secondaryOrange);
            } else if (TextHelper.matchesFileName(file, "getName(...)", ".csv", true)) {
                tag = new Pair("CSV", ThemeColors.okGreen);
            } else if (TextHelper.matchesFileName(file, "getName(...)", ".xdf", true)) {
                tag = new Pair("XDF", ThemeColors.dangerRed);
            } else {
                // For any other file, the extension is passed through Strings.truncate with 4 and
                // upper-cased, and drawn in the gaugeTrack color.
                tag = new Pair(Strings.truncate(4, FileIo.extension(file)).toUpperCase(Locale.ROOT),
                        ThemeColors.gaugeTrack);
            }
            String tagText = (String) tag.first;
            int tagColor = ((Number) tag.second).intValue();
            TextView badge = new TextView(activity);
            {
                badge.setText(tagText);
                // Labels longer than three characters, such as "512K", use a smaller text size so
                // they fit the 46 dp badge.
                if (tagText.length() > 3) {
                    badge.setTextSize(12.5f);
                } else {
                    badge.setTextSize(14.0f);
                }
                badge.setTypeface(GaugeFonts.accentFont);
                badge.setGravity(17);
                badge.setTextColor(-1);
                badge.setBackground(
                        ViewFactory.rounded(uiFactory, tagColor, 12, null, 12));
            }
            row.addView(badge, new LinearLayout.LayoutParams(uiFactory.dp(46),
                    uiFactory.dp(46)) {
                {
                    rightMargin = uiFactory.dp(12);
                }
            });
            // Text column
            ViewGroup col = uiFactory.column(0, 0);
            String name2 = file.getName();
            Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
            // The shown title is the name passed through Strings.beforeLast with '.', and two
            // lines with middle ellipsis keep both ends of long names visible.
            String displayName = Strings.beforeLast(name2, '.');
            TextView title = uiFactory.label(displayName, 15.5f, ThemeColors.textPrimary, true);
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            col.addView(title);
            String path = file.getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(path, "getAbsolutePath(...)");
            StorageManager storage = StorageManager.INSTANCE;
            String rootPath = StorageManager.getRootDir().getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(rootPath, "getAbsolutePath(...)");
            // Files under StorageManager's root get only the time line. Other files get a second
            // line with their folder's relative path, falling back to the file itself when it has
            // no parent.
            boolean isInMyFiles = PathUtils.startsWith(path, rootPath, false);
            String timeLabel = dateFormat.format(new Date(file.lastModified()));
            String locationLabel;
            if (!isInMyFiles) {
                File parentDir = file.getParentFile();
                if (parentDir == null) parentDir = file;
                locationLabel = "\n".concat(StorageManager.relativePath(parentDir));
            } else {
                locationLabel = "";
            }
            String metaText = TextHelper.concatStrings(timeLabel, locationLabel);
            TextView metaView = ViewFactory.text(uiFactory, metaText, 12.5f, ThemeColors.textSecondary, 8);
            col.addView(metaView);
            // Width 0 with weight 1 lets the text column take whatever width the badge and buttons
            // leave.
            row.addView(col, new LinearLayout.LayoutParams(0, -2, 1.0f));
            // Share & delete buttons
            boolean showDelete = allowDelete;
            // The share button is added for regular files while either allowDelete or allowShare
            // is set; folders never get one.
            if ((showDelete || allowShare) && file.isFile()) {
                row.addView(ShareHelper.createShareButton(this.activity, file, allowShare, 12));
            }
            ImageButton delBtn = new ImageButton(activity);
            delBtn.setImageResource(R.drawable.ic_trash);
            delBtn.setImageTintList(ColorStateList.valueOf(ThemeColors.textSecondary));
            delBtn.setBackground(new RippleDrawable(
                    ColorStateList.valueOf(ThemeColors.dangerRed & 16777215 | 1006632960),
                    null,
                    ViewFactory.rounded(uiFactory, -1, 22, null, 12)));
            delBtn.setContentDescription("Delete " + file.getName());
            // The delete handler is given whether the file lies under the storage root, alongside
            // the chooser and the file.
            delBtn.setOnClickListener(new ClickHandler2(this, file, isInMyFiles, 2));
            row.addView(delBtn, new LinearLayout.LayoutParams(uiFactory.dp(44),
                    uiFactory.dp(44)));
            container.addView(row, uiFactory.marginTop(8));
        }
    }

    /**
     * Only forwards to showLoading, keeping the same keepHeight meaning.
     */
    public final void reload(boolean keepHeight) {
        showLoading(keepHeight);
    }

    /**
     * Resets the header rows and list to a loading state and starts a new background load.
     */
    public final void showLoading(boolean keepHeight) {
        ViewGroup bRow = bucketRow;
        bRow.removeAllViews();
        // In a folder the row holds only a back chip; outside one, bucket chips appear only when
        // there are at least two buckets.
        if (inFolder) {
            AdaptationSpec backToParent = new AdaptationSpec(1, this);
            Button btn = uiFactory.chip("← Back to my files", false, accentColor, 1.0f, backToParent);
            bRow.addView(btn);
        } else if (buckets.size() > 1) {
            int idx = 0;
            for (Object item : buckets) {
                int next = idx + 1;
                // idx counts up from 0, so this branch runs only if the int counter wraps past its
                // maximum.
                if (idx < 0) {
                    IndexChecks.throwIndexOverflow();
                    throw null;
                }
                d.b_2 bucket = (d.b_2) item;
                String bucketLabel = (String) bucket.a;
                boolean chosen;
                if (idx == selectedBucket) {
                    chosen = true;
                } else {
                    chosen = false;
                }
                DeferredAction onClick = new DeferredAction(this, idx, 2);
                Button bctBtn = uiFactory.chip(bucketLabel, chosen, accentColor,
                        (float) Math.max(bucketLabel.length(), 4), onClick);
                // Labels of five or more characters get tighter padding so the text fits the chip.
                if (bucketLabel.length() >= 5) {
                    bctBtn.setPadding(uiFactory.dp(5), uiFactory.dp(6), uiFactory.dp(5), uiFactory.dp(6));
                }
                bRow.addView(bctBtn);
                idx = next;
            }
        }
        ViewGroup pRow = pathRow;
        pRow.removeAllViews();
        {
            ImageView folderIcon = new ImageView(this.activity);
            folderIcon.setImageResource(R.drawable.ic_folder);
            folderIcon.setImageTintList(ColorStateList.valueOf(accentColor));
            pRow.addView(folderIcon, new LinearLayout.LayoutParams(uiFactory.dp(18),
                    uiFactory.dp(18)) {
                {
                    rightMargin = uiFactory.dp(8);
                }
            });
        }
        String pathText;
        if (inFolder) {
            pathText = (String) emptyState.first;
        } else {
            StorageManager storage = StorageManager.INSTANCE;
            pathText = StorageManager.relativePath(startDir);
        }
        TextView pathLabel = uiFactory.label(pathText, 14.5f, ThemeColors.textPrimary, true);
        pRow.addView(pathLabel);
        LinearLayout list = listContainer;
        int minHeight;
        // When keepHeight is false, the list keeps its current height as a minimum while empty, so
        // the dialog does not shrink during the reload. showFiles resets it to 0.
        if (keepHeight) {
            minHeight = 0;
        } else {
            minHeight = listContainer.getHeight();
        }
        list.setMinimumHeight(minHeight);
        list.removeAllViews();
        TextView statusTv = statusText;
        statusTv.setVisibility(0);
        spinner.setVisibility(0);
        String statusMessage = inFolder ? (String) emptyState.second : "Loading your files\u2026";
        ViewFactory.setStatus(statusTv, statusMessage, Tone.BUSY);
        // The new generation is stored before the thread starts, so any earlier load still running
        // is made stale at once.
        int generation = loadCounter + 1;
        loadCounter = generation;
        // The list to load is read here on the UI thread and given to the loader, so a later
        // change of bucket or mode does not alter this load.
        Action snapshot = inFolder
                ? fileSource
                : (Action) ((d.b_2) buckets.get(selectedBucket)).b;
        ScrollOrHideTask show = new ScrollOrHideTask(generation, this);
        // With keepHeight, a ScrollOrHideTask is posted for 400 ms later; a loader result for the
        // same generation removes it before showing the files.
        if (keepHeight) {
            mainHandler.postDelayed(show, 400L);
        }
        new Thread(new FileListLoader(this, snapshot, generation, keepHeight, show)).start();
    }

    /**
     * Shows the built dialog, doing nothing if the activity is not alive, is finishing or is
     * destroyed. buildDialog must have run first or the uninitialized-property exception is
     * thrown. That exception is caught below like any other, because Intrinsics' exception is a
     * RuntimeException.
     */
    public final void showDialog() {
        MainActivity host = this.activity;
        if (host.isAlive()) {
            if (host.isFinishing()) {
                return;
            } else if (host.isDestroyed()) {
                return;
            } else {
                try {
                    AlertDialog shown = dialog;
                    if (shown == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dlg");
                        throw null;
                    }
                    shown.show();
                    return;
                } catch (Exception ex) {
                    // Any failure to show is passed to TextHelper.logPair with the activity
                    // instead of being thrown to the caller.
                    TextHelper.logPair("Couldn't open the file list: ",
                            ex.getMessage(), host);
                    return;
                }
            }
        } else {
            return;
        }
    }

    /**
     * Lays out pathRow, bucketRow, the list, spinner and status in a scrolling column inside an
     * AlertDialog and stores it in dialog. It ends by calling showLoading(true), so the dialog
     * opens once the first file list arrives.
     */
    public final void buildDialog() {
        ViewGroup content = this.uiFactory.column(18, 4);
        content.addView(pathRow);
        // The bucket row gets no top margin when there is at most one bucket and no fileSource.
        LinearLayout.LayoutParams params = uiFactory.marginTop(buckets.size() <= 1 && fileSource == null ? 0 : 10);
        content.addView(bucketRow, params);
        params = uiFactory.marginTop(6);
        content.addView(listContainer, params);
        params = new LinearLayout.LayoutParams(uiFactory.dp(40),
                uiFactory.dp(40)) {
            {
                gravity = 1;
                topMargin = uiFactory.dp(20);
            }
        };
        content.addView(spinner, params);
        content.addView(statusText);
        ViewGroup actions = this.uiFactory.row();
        int accent = accentColor;
        // The "Find on this phone" button exists only when a fileSource is set; the Drive button
        // is always added, and driveSource is given to its ActionRunnable2.
        if (fileSource != null) {
            AdaptationSpec findHere = new AdaptationSpec(0, this);
            View findButton = this.uiFactory.button("Find on this phone", accent, findHere);
            findButton.setLayoutParams(uiFactory.weighted(1.0f, 8));
            actions.addView(findButton);
        }
        ActionRunnable2 onDrive = new ActionRunnable2(this, driveSource, 5);
        View driveButton = this.uiFactory.button("Google Drive / apps", accent, onDrive);
        driveButton.setLayoutParams(uiFactory.weighted(1.0f, 0));
        actions.addView(driveButton);
        if (actions.getChildCount() > 0) {
            params = uiFactory.marginTop(6);
            content.addView(actions, params);
        }
        MainActivity host;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                host = this.activity).setTitle(title);
        ScrollView scroller = new ScrollView(host);
        scroller.addView(content);
        AlertDialog.Builder withButtons = builder.setView(scroller).setNegativeButton("Close", null);
        // The positive button is given a null listener here; for choosers with onPick a
        // DialogShowListener is set on the created dialog and receives the chooser.
        if (onPick != null) {
            builder = withButtons.setPositiveButton(confirmLabel, null);
            withButtons = builder;
        }
        AlertDialog created = withButtons.create();
        Intrinsics.checkNotNullExpressionValue(created, "create(...)");
        dialog = created;
        if (!(onPick == null)) {
            created.setOnShowListener(new DialogShowListener(this));
        }
        showLoading(true);
    }

    /**
     * Relabels the positive button with the selection count, for example confirmLabel "Compare"
     * with two files selected gives "Compare (2)". It does nothing without onPick, before
     * buildDialog, or while the button does not exist yet; -1 is AlertDialog's positive button.
     */
    public final void updateConfirmButton() {
        if (!(onPick == null)) {
            if (!(dialog == null)) {
                AlertDialog alert = dialog;
                if (alert == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                TextView button = alert.getButton(-1);
                if (!(button == null)) {
                    boolean empty = selected.isEmpty();
                    String title = confirmLabel;
                    if (empty) {
                        button.setText(title);
                    } else {
                        int count = selected.size();
                        String result = title + " (" + count + ")";
                        button.setText(result);
                    }
                }
            }
        }
    }

    /**
     * Bits in defaults override arguments. 128 replaces emptyState, 32 clears fileSource, 256
     * replaces emptyMessage, 512 clears selectedLabel and 1024 clears onPick. 2048 sets
     * confirmLabel to "Done", 4096 clears allowDelete and 8192 clears allowShare; the share button
     * shows while either is set. For example, 2048|4096 gives a "Done" button.
     */
    public FileChooser(MainActivity activity, String active, File tabs, List pickers, int accent, Action files, Action root, AxisTriple emptyTexts, String emptyText, String optAlignRow, Callback callback, String axisOrNull, Callback map, int defaults) {
        // Arguments are first replaced according to the defaults bits, then assigned to the
        // fields.
        AxisTriple axis = emptyTexts;
        if ((defaults & 128) != 0) {
            axis = new AxisTriple("Every 64K / 512K .bin on this phone", "Searching the whole phone for bins…", "No 64K or 512K .bin files found on this phone.");
        }
        AxisTriple empty = axis;
        Intrinsics.checkNotNullParameter(activity, "a");
        Action fileParam = files;
        if ((defaults & 32) != 0) {
            fileParam = null;
        }
        String noFilesMessage = (defaults & 256) != 0 ? "Nothing here yet. Read one off the car or grab one from Google Drive." : emptyText;
        String labelGetter = (defaults & 512) != 0 ? null : optAlignRow;
        Callback callback2 = (defaults & 1024) == 0 ? callback : null;
        String getter = (defaults & 2048) != 0 ? "Done" : axisOrNull;
        boolean showShare = (defaults & 4096) == 0;
        boolean publicData = (defaults & 8192) == 0;
        this.activity = activity;
        title = active;
        startDir = tabs;
        buckets = pickers;
        accentColor = accent;
        fileSource = fileParam;
        driveSource = root;
        emptyState = empty;
        emptyMessage = noFilesMessage;
        selectedLabel = labelGetter;
        onPick = callback2;
        confirmLabel = getter;
        allowDelete = showShare;
        allowShare = publicData;
        onDismiss = map;
        selected = new LinkedHashMap();
        uiFactory = activity.getUi();
        // Start on the bucket whose label matches selectedLabel, else the first one
        Iterator iterator = pickers.iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (Intrinsics.areEqual(((d.b_2) iterator.next()).a, selectedLabel)) {
                break;
            }
            index++;
        }
        selectedBucket = index < 0 ? 0 : index;
        bucketRow = this.uiFactory.row();
        pathRow = this.uiFactory.row();
        listContainer = this.uiFactory.column(0, 0);
        statusText = ViewFactory.text(this.uiFactory, "",
                14.0f, ThemeColors.textSecondary, 8);
        statusText.setGravity(17);
        statusText.setPadding(0, this.uiFactory.dp(10),
                0, this.uiFactory.dp(26));
        {
            spinner = new ProgressBar(this.activity);
            spinner.setIndeterminateTintList(ColorStateList.valueOf(ThemeColors.secondaryOrange));
        }
        // Dates are formatted with Locale.US, so month names and AM/PM read the same whatever the
        // phone's language.
        dateFormat = new SimpleDateFormat("MMM d · h:mm a",
                Locale.US);
        // Bound to the main looper, so the delayed task posted by showLoading runs on the UI
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
