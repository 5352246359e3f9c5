/*
 * Action that clears a swaps-dialog layout and refills it; the kind set at construction decides
 * what is drawn. Kinds 0 to 2 rebuild the swap section, and kinds 1 and 2 first set useB30Manifold
 * to false or true. Other kinds rebuild the optimize section. The two constructors differ only in
 * parameter order.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;

public final class LayoutRefreshAction implements p.a_2 {
	public final int kind;
	public final LinearLayout layout;
	public final SwapsDialog panel;
	public final q.n_2 state;

	public LayoutRefreshAction(LinearLayout linearLayout, SwapsDialog swapsDialog, q.n_2 refVar, int i) {
		this.kind = i;
		this.layout = linearLayout;
		this.panel = swapsDialog;
		this.state = refVar;
	}

	public LayoutRefreshAction(SwapsDialog swapsDialog, LinearLayout linearLayout, q.n_2 refVar, int i) {
		this.kind = i;
		this.panel = swapsDialog;
		this.layout = linearLayout;
		this.state = refVar;
	}

	@Override
	public final Object a() {
		switch (this.kind) {
			case 0: {
				LinearLayout linearLayout = this.layout;
				// Old views are removed first, so refilling does not add a second copy of the
				// section.
				linearLayout.removeAllViews();
				SwapsDialog.fillSwapSection(this.panel, linearLayout, state);
				break;
			}
			case 1: {
				SwapsDialog swapsDialog = this.panel;
				// The flag is set before the refill runs, so fillSwapSection is called with the
				// new value.
				swapsDialog.useB30Manifold = false;
				LinearLayout linearLayout2 = this.layout;
				linearLayout2.removeAllViews();
				SwapsDialog.fillSwapSection(swapsDialog, linearLayout2, state);
				break;
			}
			case 2: {
				SwapsDialog swapsDialog2 = this.panel;
				swapsDialog2.useB30Manifold = true;
				LinearLayout linearLayout3 = this.layout;
				linearLayout3.removeAllViews();
				SwapsDialog.fillSwapSection(swapsDialog2, linearLayout3, state);
				break;
			}
			default: {
				LinearLayout linearLayout4 = this.layout;
				linearLayout4.removeAllViews();
				SwapsDialog.fillOptimizeSection(this.panel, linearLayout4, state);
				break;
			}
		}
		return kotlin.Unit.INSTANCE;
	}
}
