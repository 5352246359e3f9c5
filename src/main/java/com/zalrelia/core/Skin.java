package com.zalrelia.core;

/**
 * A web cluster skin: its id (the "skin_<id>_..." pref keys use it), the name shown in the skin
 * list and the page under assets/ that SkinWebView loads. The only skin for now is the E46 one,
 * which the no-argument constructor describes (SkinLayoutKt.skins).
 */
public final class Skin {
    public final String id;
    public final String name;
    /** Asset path of the skin page, relative to assets/. */
    public final String page;

    public Skin() {
        this.id = "e46";
        this.name = "E46 cluster";
        this.page = "skins/e46.html";
    }
}
