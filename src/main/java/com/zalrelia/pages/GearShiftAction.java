/*
 * Runs one edit on the gauge layout held in ctx for the item whose id is key, then redraws. Kinds
 * 0, 2, 3 and the default call SkinLayoutKt.moveItem with the offsets (1, 0), (-1, 0), (0, -1) and
 * (0, 1). Kind 1 moves the item into a new group of its own. After the edit, every branch calls
 * page.applySkin(car, null) and then MainScreen.buildGaugeEditor with the same captured layout,
 * ref, panel and car, so the change always comes before the redraw. The constructor fields only
 * carry these values to invoke.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;

import com.zalrelia.core.Candidate;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinSettings;
import com.zalrelia.core.SkinLayoutKt;
import com.zalrelia.ui.ClusterView;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class GearShiftAction implements Function0 {
    /**
     * Chooses the edit; any value other than 0 to 3 gives the (0, 1) move.
     */
    public final int kind;
    public final DynoHelper ctx;
    public final String key;
    public final MainScreen page;
    public final Skin car;
    public final LinearLayout layout;
    public final q.n_2 ref;
    public final ClusterView panel;

    public GearShiftAction(DynoHelper ctx, String key, MainScreen page, Skin car, LinearLayout layout,
            q.n_2 ref, ClusterView panel, int kind) {
        this.kind = kind;
        this.ctx = ctx;
        this.key = key;
        this.page = page;
        this.car = car;
        this.layout = layout;
        this.ref = ref;
        this.panel = panel;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        // Used only by kind 1, as the scan position in the group's hits.
        int index = 0;
        switch (kind) {
            case 0:
                {
                    DynoHelper ctx = this.ctx;
                    String key = this.key;
                    SkinLayoutKt.moveItem(ctx, key, 1, 0);
                    MainScreen page = this.page;
                    Skin car = this.car;
                    page.applySkin(car, null);
                    MainScreen.buildGaugeEditor(layout, page, ctx, ref, key, panel, car);
                    break;
                }
            case 1:
                {
                    DynoHelper ctx = this.ctx;
                    Intrinsics.checkNotNullParameter(ctx, "l");
                    // ctx.context is treated as the list of groups, so the insert below changes
                    // ctx itself.
                    ArrayList groups = (ArrayList) ctx.context;
                    String key = this.key;
                    Intrinsics.checkNotNullParameter(key, "id");
                    // When no group holds this id, the split is skipped but the redraw still
                    // happens.
                    Candidate group = ctx.findGroupById(key);
                    // split the item off into a group of its own, placed right after the old one
                    if (group != null) {
                        ArrayList hits = group.hits;
                        // Requiring two hits keeps the old group from ending up empty. The size
                        // test caps the groups at 7: with 6 groups a split gives 7, and with 7
                        // nothing changes.
                        if (hits.size() >= 2 && groups.size() < 7) {
                            int size = hits.size();
                            SkinSettings item;
                            // Finds the first hit whose id equals key. If the group has none, the
                            // scan runs off the end and throws NoSuchElementException, as Kotlin's
                            // first does.
                            do {
                                if (index >= size) {
                                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                                }
                                Object o = hits.get(index);
                                index++;
                                item = (SkinSettings) o;
                            } while (!Intrinsics.areEqual(item.id, key));
                            hits.remove(item);
                            // Inserting at indexOf(group) + 1 puts the new group right after the
                            // source. Example: a group at index 2 with hits [a, b, c] and key b
                            // leaves [a, c] at 2 and a new group [b] at 3.
                            groups.add(groups.indexOf(group) + 1,
                                    new Candidate(ctx.nextChannelName("c", EmptyList.INSTANCE), e.r_2.r0(new SkinSettings[]{item})));
                        }
                    }
                    MainScreen page = this.page;
                    Skin car = this.car;
                    page.applySkin(car, null);
                    MainScreen.buildGaugeEditor(layout, page, ctx, ref, key, panel, car);
                    break;
                }
            case 2:
                {
                    DynoHelper ctx = this.ctx;
                    String key = this.key;
                    SkinLayoutKt.moveItem(ctx, key, -1, 0);
                    MainScreen page = this.page;
                    Skin car = this.car;
                    page.applySkin(car, null);
                    MainScreen.buildGaugeEditor(layout, page, ctx, ref, key, panel, car);
                    break;
                }
            case 3:
                {
                    DynoHelper ctx = this.ctx;
                    String key = this.key;
                    SkinLayoutKt.moveItem(ctx, key, 0, -1);
                    MainScreen page = this.page;
                    Skin car = this.car;
                    page.applySkin(car, null);
                    MainScreen.buildGaugeEditor(layout, page, ctx, ref, key, panel, car);
                    break;
                }
            default:
                {
                    DynoHelper ctx = this.ctx;
                    String key = this.key;
                    SkinLayoutKt.moveItem(ctx, key, 0, 1);
                    MainScreen page = this.page;
                    Skin car = this.car;
                    page.applySkin(car, null);
                    MainScreen.buildGaugeEditor(layout, page, ctx, ref, key, panel, car);
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
