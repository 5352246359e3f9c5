/*
 * Actions on a MapEditor chosen by kind. Kinds 0 and 2 use runLater to queue a LambdaAction that
 * wraps a DynoDialogHandler of type 1 or 0, kind 1 disables the editor, and any other kind clears
 * it.
 */
package com.zalrelia.pages;

public final class ZoneActions implements p.a_2 {
	public final int kind;
	public final MapEditor owner;

	public ZoneActions(MapEditor chartSelection, int i) {
		this.kind = i;
		this.owner = chartSelection;
	}

	@Override
	public final Object a() {
		switch (this.kind) {
			case 0: {
				MapEditor selection = this.owner;
				DynoDialogHandler editAction = new DynoDialogHandler(1, selection);
				selection.runLater(new LambdaAction(selection, editAction, 16));
				break;
			}
			case 1:
				this.owner.setEnabled(false);
				break;
			case 2: {
				MapEditor selection2 = this.owner;
				DynoDialogHandler editAction2 = new DynoDialogHandler(0, selection2);
				selection2.runLater(new LambdaAction(selection2, editAction2, 16));
				break;
			}
			default:
				this.owner.clear();
				break;
		}
		return kotlin.Unit.INSTANCE;
	}
}
