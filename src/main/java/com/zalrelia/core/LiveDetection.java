package com.zalrelia.core;

import java.util.Objects;

/** What a live MSS54 probe found: the DME type, whether the boot block agrees, why, and the software id. */
public final class LiveDetection {
    /** "MSS54" or "MSS54HP". */
    public final String type;
    /** True when the boot sector identifies the same type as the running program. */
    public final boolean bootAgrees;
    /** Human-readable reason for the verdict. */
    public final String evidence;
    /** Software id read from the DME, or null when it could not be read. */
    public final String softwareId;

    public LiveDetection(String type, boolean bootAgrees, String evidence, String softwareId) {
        this.type = type;
        this.bootAgrees = bootAgrees;
        this.evidence = evidence;
        this.softwareId = softwareId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LiveDetection)) {
            return false;
        }
        LiveDetection that = (LiveDetection) other;
        return bootAgrees == that.bootAgrees && Objects.equals(type, that.type)
                && Objects.equals(evidence, that.evidence) && Objects.equals(softwareId, that.softwareId);
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(type);
        result = result * 31 + Boolean.hashCode(bootAgrees);
        result = result * 31 + Objects.hashCode(evidence);
        return result * 31 + Objects.hashCode(softwareId);
    }

    @Override
    public String toString() {
        return "LiveDetection(type=" + type + ", bootAgrees=" + bootAgrees + ", evidence=" + evidence
                + ", softwareId=" + softwareId + ")";
    }
}
