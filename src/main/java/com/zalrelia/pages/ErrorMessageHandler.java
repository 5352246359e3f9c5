/*
 * Serves as a small callback whose behaviour is chosen by kind. Most kinds take an Exception and
 * record it, or text made from it, in the shared holder. Kinds 1 to 4 instead take an Integer and
 * return a GaugeTheme copy built from holder.b. The holder is the only state, so whoever reads it
 * later sees what the last invoke wrote.
 */
package com.zalrelia.pages;

import com.zalrelia.ui.GaugeTheme;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorMessageHandler implements Function1, functions.ResultCallback, p.Callback {
    /**
     * Any value outside 0 to 9 takes the default branch, which does the same as kind 5.
     */
    public final int kind;
    /**
     * Kinds 6 and 9 write its value field, and every other exception kind writes b.
     */
    public final q.n_2 holder;

    public ErrorMessageHandler(q.n_2 holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            case 0:
                {
                    // The cast rejects a Throwable that isn't an Exception. The Kotlin null check
                    // throws on a null argument before getMessage runs.
                    Throwable e = (Exception) o;
                    Intrinsics.checkNotNullParameter(e, "e");
                    String message = e.getMessage();
                    // A null message is stored as null here and in kind 8, whereas kinds 6, 7 and
                    // 9 put text in its place.
                    holder.b = message;
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    // Kinds 1 to 4 each put the int into a different argument of GaugeTheme.copy
                    // and return the copy. holder.b is only read here and must hold a
                    // GaugeTheme.
                    int value = (Integer) o;
                    // A null o fails on unboxing, and a holder.b that isn't a GaugeTheme fails on
                    // the cast.
                    return GaugeTheme.copy((GaugeTheme) holder.b, value, 0, 0, 0, 28);
                }
            case 2:
                {
                    int value = (Integer) o;
                    return GaugeTheme.copy((GaugeTheme) holder.b, 0, value, 0, 0, 26);
                }
            case 3:
                {
                    int value = (Integer) o;
                    return GaugeTheme.copy((GaugeTheme) holder.b, 0, 0, value, 0, 22);
                }
            case 4:
                {
                    int value = (Integer) o;
                    return GaugeTheme.copy((GaugeTheme) holder.b, 0, 0, 0, value, 14);
                }
            case 5:
                {
                    Exception e = (Exception) o;
                    Intrinsics.checkNotNullParameter(e, "e");
                    // Kind 5 and the default branch keep the exception object itself rather than
                    // its message.
                    holder.b = e;
                    return Unit.INSTANCE;
                }
            case 6:
                {
                    Throwable e = (Exception) o;
                    Intrinsics.checkNotNullParameter(e, "e");
                    String message = e.getMessage();
                    // A message "timeout" is stored as "timeout", and a null one as "no answer".
                    String text = message == null ? "no answer" : message;
                    holder.value = text;
                    return Unit.INSTANCE;
                }
            case 7:
                {
                    Throwable e = (Exception) o;
                    Intrinsics.checkNotNullParameter(e, "e");
                    String message = e.getMessage();
                    // Example: the message "socket closed" gives "The read stopped: socket
                    // closed", and a null message gives "The read stopped: unknown problem".
                    String text = "The read stopped: ".concat(message == null ? "unknown problem" : message);
                    holder.b = text;
                    return Unit.INSTANCE;
                }
            case 8:
                {
                    Throwable e = (Exception) o;
                    Intrinsics.checkNotNullParameter(e, "e");
                    String message = e.getMessage();
                    holder.b = message;
                    return Unit.INSTANCE;
                }
            case 9:
                {
                    Throwable e = (Exception) o;
                    Intrinsics.checkNotNullParameter(e, "e");
                    String message = e.getMessage();
                    String text = message == null ? "no answer" : message;
                    holder.value = text;
                    return Unit.INSTANCE;
                }
            default:
                {
                    // Every kind above 9 or below 0 ends up here.
                    Exception e = (Exception) o;
                    Intrinsics.checkNotNullParameter(e, "e");
                    holder.b = e;
                    return Unit.INSTANCE;
                }
        }
    }
}
