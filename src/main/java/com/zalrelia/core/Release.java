/*
 * Value holder for one app release: version code and name, download location, SHA-256 string, size
 * and notes, with equality, hashing and text form over all six fields.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import kotlin.jvm.internal.Intrinsics;

public final class Release {
    public final int versionCode;
    public final String versionName;
    public final String apkUrl;
    public final String sha256;
    public final long size;
    public final String notes;

    /**
     * Only versionName is null-checked; the other reference fields are stored as given.
     */
    public Release(int versionCode, String versionName, String apkUrl, String sha256, long size, String notes) {
        Intrinsics.checkNotNullParameter(versionName, "versionName");
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.sha256 = sha256;
        this.size = size;
        this.notes = notes;
    }

    /**
     * Compares fields in declaration order and stops at the first difference; versionCode and size
     * compare by value and the strings through Intrinsics.areEqual, so two nulls match.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Release)) {
            return false;
        }
        Release release = (Release) obj;
        if (this.versionCode != release.versionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.versionName, release.versionName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apkUrl, release.apkUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sha256, release.sha256)) {
            return false;
        }
        if (this.size != release.size) {
            return false;
        }
        return Intrinsics.areEqual(this.notes, release.notes);
    }

    public int hashCode() {
        // Feeds versionCode, versionName, apkUrl and sha256 in turn through TextHelper.hashString,
        // passing 31 each time, then adds size and notes.
        return this.notes.hashCode() + ((Long.hashCode(this.size) + TextHelper.hashString(TextHelper.hashString(TextHelper.hashString(Integer.hashCode(this.versionCode) * 31, 31, this.versionName), 31, this.apkUrl), 31, this.sha256)) * 31);
    }

    public String toString() {
        // Lists all six fields in declaration order inside Release(...).
        StringBuilder sb = new StringBuilder("Release(versionCode=");
        sb.append(this.versionCode);
        sb.append(", versionName=");
        sb.append(this.versionName);
        sb.append(", apkUrl=");
        sb.append(this.apkUrl);
        sb.append(", sha256=");
        sb.append(this.sha256);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", notes=");
        sb.append(this.notes);
        sb.append(")");
        return sb.toString();
    }
}
