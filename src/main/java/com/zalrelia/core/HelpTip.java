/*
 * Groups three non-null strings, title, name and how, as one help entry.
 */
package com.zalrelia.core;

public final class HelpTip {
    public final String title;
    public final String name;
    public final String how;

    public HelpTip(String title, String name, String how) {
        // Each argument is checked before any field is set, so a failing call leaves no half-built
        // object.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(how, "how");
        this.title = title;
        this.name = name;
        this.how = how;
    }
}
