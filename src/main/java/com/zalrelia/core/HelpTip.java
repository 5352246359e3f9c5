package com.zalrelia.core;

public final class HelpTip {
    public final String title;
    public final String name;
    public final String how;

    /**
     * All three strings must be non-null.
     */
    public HelpTip(String title, String name, String how) {
        q.h_2.f(title, "title");
        q.h_2.f(name, "name");
        q.h_2.f(how, "how");
        this.title = title;
        this.name = name;
        this.how = how;
    }
}
