/*
 * Immutable value holding an access key's raw text plus five descriptive fields, with value-based
 * equality, hashing and a printable form. The constructor rejects a null raw, and hashCode calls
 * raw.hashCode() directly, so it relies on that check. The other strings may be null; equals
 * compares them so that null matches null.
 */
package com.zalrelia.core;

/** An access key. */
public final class AccessKey {
    public final String raw;
    public final String id;
    public final String name;
    public final String email;
    public final String type;
    public final long issued;

    public AccessKey(String raw, String id, String name, String email, String type, long issued) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(raw, "raw");
        this.raw = raw;
        this.id = id;
        this.name = name;
        this.email = email;
        this.type = type;
        this.issued = issued;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccessKey)) {
            return false;
        }
        AccessKey key = (AccessKey) other;
        // Two keys are equal only when all six fields match.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.raw, key.raw) && kotlin.jvm.internal.Intrinsics.areEqual(this.id, key.id) && kotlin.jvm.internal.Intrinsics.areEqual(this.name, key.name) && kotlin.jvm.internal.Intrinsics.areEqual(this.email, key.email) && kotlin.jvm.internal.Intrinsics.areEqual(this.type, key.type) && this.issued == key.issued;
    }

    public int hashCode() {
        int fieldHash = b.f_2.c(b.f_2.c(b.f_2.c(b.f_2.c(this.raw.hashCode() * 31, 31, this.id), 31, this.name), 31, this.email), 31, this.type);
        long j = this.issued;
        // The long is folded by XOR-ing its upper and lower 32 bits, the same mix Long.hashCode
        // uses, then added to the string-field hash.
        return fieldHash + ((int) (j ^ (j >>> 32)));
    }

    public String toString() {
        StringBuilder builder = b.f_2.t("Key(raw=", this.raw, ", id=", this.id, ", name=");
        b.f_2.x(builder, this.name, ", email=", this.email, ", type=");
        builder.append(this.type);
        builder.append(", issued=");
        builder.append(this.issued);
        builder.append(")");
        return builder.toString();
    }
}
