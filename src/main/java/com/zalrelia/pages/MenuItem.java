/*
 * Immutable holder that pairs a menu entry's name, title and numeric id with a p.a_2 action.
 */
package com.zalrelia.pages;

public final class MenuItem {
    public final String name;
    public final String title;
    public final int id;
    public final p.a_2 action;

    public MenuItem(final String name, final String title, final int id, final p.a_2 action) {
        this.name = name;
        this.title = title;
        this.id = id;
        this.action = action;
    }
}
