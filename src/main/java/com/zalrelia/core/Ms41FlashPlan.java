package com.zalrelia.core;

/** How an MS41 tune flash is run; recovery resumes a flash that stopped, so the tune area may no longer be blank. */
public final class Ms41FlashPlan {
    public final boolean recovery;

    public Ms41FlashPlan(boolean recovery) {
        this.recovery = recovery;
    }
}
