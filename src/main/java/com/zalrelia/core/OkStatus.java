/*
 * Holds four status values and gives them value semantics through equals, hashCode and toString.
 */
package com.zalrelia.core;

import app.tasks.FlashHelpers;

public final class OkStatus extends FlashHelpers {
    public final boolean beta;
    public final Boolean pro;
    public final String ent;
    public final Boolean previewOff;

    public OkStatus(boolean beta, Boolean pro, String ent, Boolean previewOff) {
        this.beta = beta;
        this.pro = pro;
        this.ent = ent;
        this.previewOff = previewOff;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OkStatus)) {
            return false;
        }
        OkStatus okStatus = (OkStatus) obj;
        if (this.beta != okStatus.beta) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.pro, okStatus.pro)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.ent, okStatus.ent)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.previewOff, okStatus.previewOff)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(this.beta) * 31;
        Boolean proValue = this.pro;
        int previewHash = 0;
        int hashCode = (result + (proValue == null ? 0 : proValue.hashCode())) * 31;
        String entValue = this.ent;
        int hashCode2 = (hashCode + (entValue == null ? 0 : entValue.hashCode())) * 31;
        Boolean previewValue = this.previewOff;
        if (previewValue != null) {
            previewHash = previewValue.hashCode();
        }
        return hashCode2 + previewHash;
    }

    @Override
    public final String toString() {
        return "Ok(beta=" + this.beta + ", pro=" + this.pro + ", ent=" + this.ent + ", previewOff=" + this.previewOff + ")";
    }
}
