/*
 * Wraps a Link so that each writeBlock request and its reply, or its failure, is reported through
 * a ResultCallback with the elapsed milliseconds. Every other Link method passes straight to the
 * inner link with no logging. The inner link must be non-null at construction.
 */
package com.zalrelia.pages;

import com.zalrelia.core.Link;
import com.zalrelia.core.LinkFraming;

import callbacks.ResultCallback;
import collections.ArrayLists;
import app.tasks.FilterPredicate;
import app.tasks.TextHelper;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

/* Wraps an MS41 link and logs every frame sent and every reply received, with timings. */
public final class LoggingFrameTransport implements Link {

    public final Link inner;
    public final ResultCallback logger;

    public LoggingFrameTransport(Link link, ResultCallback onLogged) {
        Intrinsics.checkNotNullParameter(link, "inner");
        this.inner = link;
        this.logger = onLogged;
    }

    @Override // com.zalrelia.core.Link
    public void setFraming(LinkFraming linkFraming) {
        Intrinsics.checkNotNullParameter(linkFraming, "value");
        this.inner.setFraming(linkFraming);
    }

    @Override // com.zalrelia.core.Link
    public byte[] writeBlock(long j, byte[] request) throws IOException {
        byte[] response;
        // The start time is taken before the request is logged, so the reported time covers the
        // log call and the inner write. For example, a start at 1000 and a reply at 1042 print
        // "(42 ms)".
        long currentTimeMillis = System.currentTimeMillis();
        logger.accept("MS41 → " + TextHelper.decodeBytes(" ", request));
        try {
            // The j argument is passed through untouched; only this method is timed and logged.
            response = this.inner.writeBlock(j, request);
        } catch (Exception err) {
            // The inner link can raise IOException without declaring it; it is logged and passed on unchanged.
            if (err instanceof IOException) {
                // Other exception types are rethrown without any log line.
                logger.accept("MS41 ← no answer (" + err.getMessage() + ", " + (System.currentTimeMillis() - currentTimeMillis) + " ms)");
            }
            throw err;
        }
        // A null reply from the inner link throws here, before anything is logged as received.
        Intrinsics.checkNotNullParameter(response, "b");
        // Request bytes are formatted with TextHelper.decodeBytes and reply bytes with
        // joinToString and FilterPredicate(21), so the two directions may not print in the same
        // form.
        logger.accept("MS41 ← " + ArrayLists.joinToString(response, " ", new FilterPredicate(21)) + " (" + (System.currentTimeMillis() - currentTimeMillis) + " ms)");
        return response;
    }

    @Override // com.zalrelia.core.Link
    public void setMode(int i, boolean z) throws IOException {
        this.inner.setMode(i, z);
    }

    @Override // com.zalrelia.core.Link
    public boolean isOpen() {
        return this.inner.isOpen();
    }

    @Override // com.zalrelia.core.Link
    public void setBaud(int baud) throws IOException {
        this.inner.setBaud(baud);
    }

    @Override // com.zalrelia.core.Link
    public byte[] readBlock(long j) throws IOException {
        return this.inner.readBlock(j);
    }
}
