/*
 * Gives the StatusLive.Kind values MSS54 and MS41 case numbers 1 and 2, indexed by ordinal, and
 * leaves any other kind at 0.
 */
package com.zalrelia.core;

/** Switch table for {@link StatusLive.Kind}. */
public abstract class StatusLiveKindMap {
    public static final int[] $SwitchMap$com$zalrelia$core$StatusLive$Kind;

    static {
        int[] is = new int[StatusLive$Kind.values().length];
        // Each store has its own guard, so a missing constant is skipped without failing class
        // setup.
        try {
            is[StatusLive$Kind.MSS54.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[StatusLive$Kind.MS41.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$StatusLive$Kind = is;
    }
}
