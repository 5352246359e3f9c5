/*
 * One dialog click listener serves three dialogs, chosen by kind, and the six holder slots carry
 * each case's captured objects, which onClick casts back. Kind 0 handles a saved-vehicle list: it
 * can pass the name to a callback, rename the vehicle, or delete it after a confirmation. Kind 1
 * builds a tune diff, logs its counts and opens the keep-tune dialog. Any other kind resets a seek
 * bar and its value label to a stored value.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.EcuProfile;
import com.zalrelia.core.MapResult;
import com.zalrelia.core.NamedJson;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneParam;
import com.zalrelia.core.TuneTables;
import com.zalrelia.core.NamedStamp;

public final class DialogClickHandler4 implements DialogInterface.OnClickListener {
	public final Object holder;
	public final Object holder2;
	public final Object holder3;
	public final Object holder4;
	public final Object holder5;
	public final Object holder6;
	/**
	 * Picks the branch in onClick: 0, 1, or anything else for the default branch.
	 */
	public final int kind;
@Override public final void onClick(DialogInterface dialog, int w) {
		switch (kind) {
			case 0: {
					var dialog2 = (q.n_2)holder;
					var wRef = (LambdaAction)holder3;
					var vehicle = (NamedJson)holder4;
					String carName = vehicle.name;
					var screen = (MainScreen)holder5;
					var lt = (q.n_2)holder2;
					var v = (LabelUpdateTask)holder6;
					// w is the tapped item index. 0 dismisses the list and passes the vehicle name
					// to the callback, 1 opens a rename dialog, and any other index asks for
					// confirmation before deleting.
					if (w != 0) {
						if (w != 1) {
							new AlertDialog.Builder(screen.activity).setTitle("Delete " + carName + "?").setMessage("Only the saved vehicle goes. The settings in use right now stay as they are.").setPositiveButton("Delete", new DialogClickAction2(screen, vehicle, lt, v, 3)).setNegativeButton("Cancel", null).show();
						} else {
							screen.showRenameDialog(carName, new AdaptationFlags(lt, v, 10));
						}
					} else {
						Object shown = dialog2.b;
						// The dialog reference is filled in after this listener is built. If it is
						// still null, the uninitialized-property error for "dlg" is raised.
						if (shown == null) {
							kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
							throw null;
						}
						((AlertDialog) shown).dismiss();
						wRef.invoke(carName);
					}
					return;
			}
			case 1: {
					var page = (ConnectTunePage)holder;
					var image = (byte[])holder2;
					var frame = (DataBlock)holder3;
					var tune = (byte[])holder4;
					var selectedBlock = (NamedStamp)holder5;
					var stk = (EcuProfile)holder6;
					MainActivity activity = page.activity;
					MapResult result;
					try {
						// Any exception here is logged and shown to the user, and the branch
						// returns without opening the keep-tune dialog.
						result = TuneTables.buildDiff(tune, selectedBlock.data, frame.bytes, stk);
					} catch (Exception e) {
						var reason = e.getMessage();
						activity.logMessage("430069 update: tune port failed: " + reason);
						String me = e.getMessage();
						activity.showMessage("Keep my tune (beta)", "Couldn't carry the tune over: " + ((me != null) ? me : "unknown problem"));
						return;
					}
					String sourceName = selectedBlock.name;
					int carried = result.carried().size();
					int keptNew = result.notCarried().size();
					// Logged as "not carried": all items minus the notCarried list. So 12 items
					// with 4 in notCarried gives 8.
					int size2 = result.items.size() - result.notCarried().size();
					int sendCount = result.keptGroups.size();
					int uncoveredBytes = 0;
					// Each unmapped range adds the value C0 returns for it, and the total is
					// logged as uncovered bytes.
					for (Object range : result.unmapped) {
						uncoveredBytes = e.q_2.C0((t.d_2)range) + uncoveredBytes;
					}
					activity.logMessage("430069 update: tune port from " + sourceName + ": " + carried + " carried, " + keptNew + " kept new stock, " + size2 + " not carried, " + sendCount + " groups kept stock, " + uncoveredBytes + " uncovered bytes");
					page.showKeepTuneDialog(image, frame, tune, selectedBlock, stk, result, false);
					return;
			}
			default: {
					var ignoreRef = (q.j_2)holder;
					ProgressBar seek = (SeekBar)holder2;
					var selVal = (q.m_2)holder3;
					var seekPar = (TuneParam)holder4;
					var seekData = (TuneData2)holder5;
					var seekValTv = (TextView)holder6;
					// The flag in the first holder is cleared first. Then the bar goes back to the
					// stored progress, and the label is redrawn from the parameter's current
					// reading of the data.
					ignoreRef.a = false;
					seek.setProgress(selVal.a);
					FileLoader.showParamValue(seekValTv, seekPar, seekPar.readValue(seekData));
					return;
			}
		}
	}
	/**
	 * General constructor: the caller picks the kind and what goes in each slot.
	 */
	public DialogClickHandler4(final Object holder, final Object holder2, final Object holder3, final Object holder4, final Object holder5, final Object holder6, final int kind) {
		this.kind = kind;
		this.holder = holder;
		this.holder2 = holder2;
		this.holder3 = holder3;
		this.holder4 = holder4;
		this.holder5 = holder5;
		this.holder6 = holder6;
	}
	/**
	 * Shortcut constructor for kind 0. The second q.n_2 argument goes into holder2 even though it
	 * comes after the screen.
	 */
	public DialogClickHandler4(final q.n_2 holder, final LambdaAction holder3, final NamedJson holder4, final MainScreen holder5, final q.n_2 holder2, final LabelUpdateTask holder6) {
		this.kind = 0;
		this.holder = holder;
		this.holder3 = holder3;
		this.holder4 = holder4;
		this.holder5 = holder5;
		this.holder2 = holder2;
		this.holder6 = holder6;
	}
}
