/*
 * Click listener that ignores the clicked view and runs its stored no-argument action; the kind
 * given at construction picks a branch, but every branch makes the same a() call.
 */
package com.zalrelia.pages;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
	public final int kind;
	public final p.a_2 action;

	public ActionClickListener2(int i, p.a_2 action2) {
		this.kind = i;
		this.action = action2;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				action.a();
				return;
			case 1:
				action.a();
				return;
			case 2:
				action.a();
				return;
			case 3:
				action.a();
				return;
			default:
				action.a();
				return;
		}
	}
}
