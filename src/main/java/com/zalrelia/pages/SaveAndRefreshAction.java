/*
 * Action that moves a named item one step in a DynoHelper skin layout, by −1 for kind 0 and by +1
 * for any other kind, then reapplies the skin on the screen with a null second argument.
 */
package com.zalrelia.pages;

import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinLayoutKt;

public final class SaveAndRefreshAction implements p.a_2 {
	public final int kind;
	public final DynoHelper session;
	public final String name;
	public final MainScreen screen;
	public final Skin item;

	public SaveAndRefreshAction(DynoHelper session2, String item2, MainScreen overlay, Skin editable, int i) {
		this.kind = i;
		this.session = session2;
		this.name = item2;
		this.screen = overlay;
		this.item = editable;
	}

	@Override
	public final Object a() {
		switch (this.kind) {
			case 0:
				SkinLayoutKt.moveItem(session, name, -1, 0);
				screen.applySkin(item, null);
				break;
			default:
				SkinLayoutKt.moveItem(session, name, 1, 0);
				screen.applySkin(item, null);
				break;
		}
		return kotlin.Unit.INSTANCE;
	}
}
