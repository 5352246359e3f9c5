/*
 * Progress callback for an MS45 flash. Each stage, current and total report becomes overall
 * progress across the stage list, and the label, bar and percent update is posted to the UI
 * thread. On the first ERASE report, it records the flash start with the part number. The shared
 * erased flag keeps later reports from recording it again.
 */
package com.zalrelia.pages;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Ms45Flasher;
import com.zalrelia.core.Ms45Ident;

public final class Ms45ProgressCallback implements p.q_2 {
	public final q.j_2 erased;
	public final FlashPanel host;
	public final TextView stageLabel;
	public final Ms45Flasher.Stage[] stages;
	public final ProgressBar progressBar;
	public final TextView percentLabel;
	public final Ms45Ident flasher;

	public Ms45ProgressCallback(q.j_2 booleanHolder, FlashPanel flashPanel, Ms45Ident ms45Ident, Ms45Flasher.Stage[] ms45FlasherStageArr, TextView textView, ProgressBar progressBar, TextView textView2) {
		this.erased = booleanHolder;
		this.host = flashPanel;
		this.flasher = ms45Ident;
		this.stages = ms45FlasherStageArr;
		this.stageLabel = textView;
		this.progressBar = progressBar;
		this.percentLabel = textView2;
	}

	@Override
	public final Object a(Object obj, Object obj2, Object obj3) {
		MainActivity activity = host.activity;
		Ms45Flasher.Stage st = (Ms45Flasher.Stage) obj;
		int cur = ((Number) obj2).intValue();
		int tot = ((Number) obj3).intValue();
		// Record the flash start only once, when erasing begins.
		if (st == Ms45Flasher.Stage.ERASE && !this.erased.a) {
			this.erased.a = true;
			activity.recordFlashStart("MS45", flasher.partNumber);
		}
		// A total of zero gives no progress within the stage, which avoids dividing by zero.
		double stageLocal = tot > 0 ? ((double) cur) / ((double) tot) : 0.0d;
		double stageIdx = ((double) e.o.z0(stages, st)) + stageLocal;
		int stageCount = stages.length;
		// Example: with 4 stages, stage 1 at 30 of 60 gives 1.5 / 3 = 0.5 before n.o.d with bounds
		// 0 and 1; the start of the last stage reaches 1.
		double pct = n.o.d(stageIdx / ((double) (stageCount - 1)), 0.0d, 1.0d);
		activity.runOnUiThread(new ProgressUpdater2(stageLabel, st, tot, cur, progressBar, pct, percentLabel, 0));
		// The stage label is logged whenever a report arrives with count 0.
		if (cur == 0) {
			activity.logMessage(st.getLabel());
		}
		return kotlin.Unit.INSTANCE;
	}
}
