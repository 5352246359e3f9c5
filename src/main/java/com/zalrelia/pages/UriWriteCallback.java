/*
 * Saves the captured bytes through the page to whatever Uri a caller supplies. invoke casts its
 * argument to Uri, rejects null, and passes it with the data to saveReadTo.
 */
package com.zalrelia.pages;

import android.net.Uri;

public final class UriWriteCallback implements selectedCategory.Callback {

    public final int index;
    public final ConnectTunePage store;
    /**
     * The array reference is kept as given, so any change to it before invoke shows up in what is
     * saved.
     */
    public final byte[] data;

    public UriWriteCallback(ConnectTunePage readScreen, byte[] bytes, int index) {
        this.index = index;
        this.store = readScreen;
        this.data = bytes;
    }

    @Override
    public final Object invoke(Object obj) {
        // All four branches do the same thing, so the value of index does not change what is
        // saved.
        switch (index) {
            case 0:
                Uri uri = (Uri) obj;
                // Throws before saving when the Uri is null.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
                store.saveReadTo(uri, this.data);
                break;
            case 1:
                Uri uri2 = (Uri) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri2, "uri");
                store.saveReadTo(uri2, this.data);
                break;
            case 2:
                Uri uri3 = (Uri) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri3, "uri");
                store.saveReadTo(uri3, this.data);
                break;
            default:
                Uri uri4 = (Uri) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri4, "uri");
                store.saveReadTo(uri4, this.data);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
