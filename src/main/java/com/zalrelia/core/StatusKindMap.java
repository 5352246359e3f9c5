/*
 * Maps each StatusLive$Kind ordinal to a switch label: 1 for MSS54, 2 for MS41, and 0 for any
 * other kind. A constant that no longer exists is skipped by catching NoSuchFieldError.
 */
package com.zalrelia.core;

public abstract class StatusKindMap {

    public static final int[] $SwitchMap$com$zalrelia$core$StatusLive$Kind;

    static {
        int[] is = new int[StatusLive$Kind.values().length];
        try {
            is[StatusLive$Kind.MSS54.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[StatusLive$Kind.MS41.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$zalrelia$core$StatusLive$Kind = is;
    }
}
