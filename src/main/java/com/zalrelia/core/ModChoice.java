/*
 * Value holder for one selectable modification, made of a label, a list of edits and a free flag,
 * with equality over all three.
 */
package com.zalrelia.core;

import java.util.List;

public final class ModChoice {
    public final String label;
    public final Object edits;
    public final boolean free;

    public ModChoice(String str, List list, boolean z) {
        this.label = str;
        this.edits = list;
        this.free = z;
    }

    public boolean equals(Object obj) {
        // True for the same instance, otherwise only when obj is a ModChoice whose label, edits
        // and free flag all match.
        if (this != obj && (!(obj instanceof ModChoice) || !this.label.equals(((ModChoice) obj).label) || !this.edits.equals(((ModChoice) obj).edits) || this.free != ((ModChoice) obj).free)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return Boolean.hashCode(this.free) + ((this.edits.hashCode() + (this.label.hashCode() * 31)) * 31);
    }

    public String toString() {
        return "ModChoice(label=" + this.label + ", edits=" + this.edits + ", free=" + this.free + ")";
    }
}
