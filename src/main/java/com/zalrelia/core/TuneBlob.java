/*
 * Holds tune bytes together with their source, which is either a File or another byte array, and
 * whether they were verified. Only the byte-array constructor null-checks the tune data.
 */
package com.zalrelia.core;

import java.io.File;
import java.io.Serializable;

public final class TuneBlob {
    public final Serializable source;
    public final byte[] data;
    public final boolean verified;

    public TuneBlob(byte[] tune, byte[] source, boolean verified) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tune, "tune");
        this.data = tune;
        this.source = source;
        this.verified = verified;
    }

    public TuneBlob(File file, byte[] bArr, boolean z) {
        this.source = file;
        this.data = bArr;
        this.verified = z;
    }
}
