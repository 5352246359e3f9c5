/*
 * Runs when a module read finishes. It resets the shared tune state in TuneUtil and ReadReports,
 * makes the read result the active tune with its own copy of the bytes, and then has the owning
 * page redraw. The outcome is reported twice, as a coloured status line and as a dialog. The
 * displayed name comes from the saved file when there is one, and otherwise from the name passed
 * in. The dialog's closing part depends on whether a backup file was written.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.TextView;

import app.tasks.StorageManager;
import app.tasks.TextHelper;

import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

import java.io.File;
import java.util.Arrays;

/**
 * Finishes a module read: loads the result as the working tune, shows the outcome in the read
 * status and opens a summary dialog with the checks and the backup location.
 */
public final class ReadCompleteAction implements p.a_2 {
  public final Ms45Tune readResult;
  public final File file;
  public final String fileName;
  public final ConnectTunePage owner;
  public final boolean signatureOk;
  public final boolean checksumOk;
  public final long elapsedSeconds;
  public final File backupFile;
  public final q.n_2 holder;

  public ReadCompleteAction(Ms45Tune readResult, File ms45DmeTune, String Ms45Tune1894, ConnectTunePage ConnectTunePage, boolean
      ecuSig, boolean program, long
      l, File file,
      q.n_2 ref) {
    this.readResult = readResult;
    this.file = ms45DmeTune;
    this.fileName = Ms45Tune1894;
    this.owner = ConnectTunePage;
    this.signatureOk = ecuSig;
    this.checksumOk = program;
    this.elapsedSeconds = l;
    this.backupFile = file;
    this.holder = ref;
  }

  @Override
  public Object a() {
    final Ms45Tune readResult = this.readResult;
    final File file = this.file;
    // The saved file's name wins, and the passed-in name is used only when no file was saved or
    // its name is null.
    final String localVar = (file != null) ? file.getName() : null;
    final String fileName = (localVar != null) ? localVar : this.fileName;
    final String name = fileName;
    // Keeps the default text and clears the rest of the loaded tune state.
    final String defaultText = TuneUtil.defaultText;
    TuneUtil.loadedTune = null;
    TuneUtil.defaultText = defaultText;
    TuneUtil.buffer = null;
    // Once cleared, ReadReports takes the read result as the active DME under the chosen name.
    ReadReports.clearRead();
    ReadReports.activeDme = readResult;
    ReadReports.binFileName = name;
    // A copy, so the loaded tune doesn't share its array with the read result.
    final byte[] bytes = readResult.data;
    byte[] cachedBytes = null;
    if (bytes != null) {
      cachedBytes = Arrays.copyOf(bytes, bytes.length);
    }
    ReadReports.cachedBytes = cachedBytes;
    ReadReports.cachedId = null;
    // The session and the page views are refreshed only after ReadReports and TuneUtil hold the
    // new tune, so they show the new read.
    owner.activity.setSession(null, fileName);
    owner.showMs45File();
    owner.refreshCluster();
    // Both checks must pass; if either one fails, the status, title and tone all switch to BAD.
    boolean ok = signatureOk && checksumOk;
    TextView readStatus = owner.readStatus;
    String a = ok
        ? "\u2714 Read " + readResult.describe() + " in " + elapsedSeconds + "s. Signature OK"
        : "\u2718 Read BAD: the signature doesn't match. Flashing it is blocked, read again.";
    Tone tone = ok ? Tone.OK : Tone.BAD;
    ViewFactory.showStatus(readStatus, a, tone);
    AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
    Object titleObj;
    if (ok) {
      titleObj = "Read complete \u2714";
    } else {
      titleObj = "Read BAD \u2718";
    }
    AlertDialog.Builder builder2 = builder.setTitle((CharSequence) titleObj);
    StringBuilder sb = new StringBuilder();
    sb.append(readResult.describe());
    sb.append(" read in ");
    sb.append(elapsedSeconds);
    sb.append("s and loaded into the Tune step.\n\n");
    String string2 = "";
    String string3;
    // Only one failure line is added, and a bad signature takes precedence: with both flags false,
    // only the signature text appears.
    if (!signatureOk) {
      string3 = "\u2718 The tune's checksum / signature doesn't match what's in it. A DME's own flash always matches, so the read is damaged. Read again.\n\n";
    } else if (!checksumOk) {
      string3 = "\u2718 The program's checksum / signature doesn't match (external + MPC). Read again.\n\n";
    } else {
      string3 = "";
    }
    sb.append(string3);
    // When the file exists, the message gives its relative path, plus the backup file's name on a
    // second line when that is set. Without the file, a warning ending with holder.b is shown
    // instead.
    if (file != null) {
      String path = StorageManager.relativePath(file);
      if (backupFile != null) {
        String appendTwo = TextHelper.appendTwo("\n", backupFile.getName());
        if (appendTwo != null) {
          string2 = appendTwo;
        }
      }
      string2 = TextHelper.appendThree("Backup saved:\n", path, string2);
    } else {
      string2 = "\u26a0 Couldn't save the backup: " + holder.b;
    }
    sb.append(string2);
    builder2.setMessage(sb.toString()).setPositiveButton("OK", null).show();
    return kotlin.Unit.INSTANCE;
  }
}
