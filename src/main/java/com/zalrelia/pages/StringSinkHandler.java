/*
 * Receives a string and passes it to the owning page's activity through logMessage, then returns
 * Unit. kind is stored, but each branch does the same thing.
 */
package com.zalrelia.pages;

public final class StringSinkHandler implements p.l_2 {
    public final int kind;
    public final Ms41FlashPages owner;

    public StringSinkHandler(Ms41FlashPages owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object b(Object value) {
        String text = (String) value;
        switch (this.kind) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
                owner.activity.logMessage(text);
                break;
            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
                owner.activity.logMessage(text);
                break;
            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
                owner.activity.logMessage(text);
                break;
            case 3:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
                owner.activity.logMessage(text);
                break;
            case 4:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
                owner.activity.logMessage(text);
                break;
            case 5:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
                owner.activity.logMessage(text);
                break;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
                owner.activity.logMessage(text);
                break;
        }
        // The signature returns Object, and Unit.INSTANCE is all that is returned, whichever kind
        // ran.
        return kotlin.Unit.INSTANCE;
    }
}
