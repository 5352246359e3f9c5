/*
 * An immutable triple of major, minor and calLayout numbers. Equality needs all three to match,
 * and hashCode draws on all three.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;

public final class VersionInfo {

    public final int major;
    public final int minor;
    public final int calLayout;

    public VersionInfo(int major, int minor, int calLayout) {
        this.major = major;
        this.minor = minor;
        this.calLayout = calLayout;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof VersionInfo)) return false;
        VersionInfo o = (VersionInfo) other;
        if (this.major != o.major) return false;
        if (this.minor != o.minor) return false;
        return this.calLayout == o.calLayout;
    }

    public int hashCode() {
        int m = Integer.hashCode(this.major) * 31;
        m = TextHelper.hashInt(this.minor, m, 31);
        return m + Integer.hashCode(this.calLayout);
    }

    /**
     * Prints under the label Info rather than the class name.
     */
    public String toString() {
        return "Info(major=" + this.major + ", minor=" + this.minor + ", calLayout=" + this.calLayout + ")";
    }
}
