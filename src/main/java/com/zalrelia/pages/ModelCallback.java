/*
 * One function object serves several graph-page lookups, selected by kind: labels, colours, units,
 * math values, or opening a log file. It implements both Function1 and p.l_2, whose b simply
 * forwards to invoke, so the same instance can be passed wherever either type is wanted. Each
 * branch casts the argument to the type its kind expects and rejects null with Kotlin's parameter
 * check before it delegates to the graph page or its log cache.
 */
package com.zalrelia.pages;

import com.zalrelia.core.Channel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class ModelCallback implements Function1, p.l_2 {
    public final int kind;
    public final GraphPage model;

    public ModelCallback(GraphPage model, int kind) {
        this.kind = kind;
        this.model = model;
    }

    @Override
    public final Object b(Object value) {
        return invoke(value);
    }

    @Override
    public final Object invoke(Object value) {
        // Kinds 0, 3, 5 and any unknown value return labelFor; 2, 6, 8 and 9 return unitFor; 4
        // returns colorFor; 7 returns the log cache's math values; kind 1 is the only one that
        // acts and returns Unit.
        switch (kind) {
            case 0:
                {
                    // A kind that does not match the argument's type fails at this cast with
                    // ClassCastException, e.g. kind 0 given a File.
                    String key = (String) value;
                    // Throws when value is null, naming the parameter "it" in the error.
                    Intrinsics.checkNotNullParameter(key, "it");
                    return this.model.labelFor(key);
                }
            case 1:
                {
                    File file = (File) value;
                    Intrinsics.checkNotNullParameter(file, "it");
                    this.model.openLogFile(file);
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    Channel ch = (Channel) value;
                    Intrinsics.checkNotNullParameter(ch, "it");
                    return this.model.unitFor(ch);
                }
            case 3:
                {
                    String key = (String) value;
                    Intrinsics.checkNotNullParameter(key, "it");
                    return this.model.labelFor(key);
                }
            case 4:
                {
                    String key = (String) value;
                    Intrinsics.checkNotNullParameter(key, "it");
                    return this.model.colorFor(key);
                }
            case 5:
                {
                    String key = (String) value;
                    Intrinsics.checkNotNullParameter(key, "it");
                    return this.model.labelFor(key);
                }
            case 6:
                {
                    Channel ch = (Channel) value;
                    Intrinsics.checkNotNullParameter(ch, "it");
                    return this.model.unitFor(ch);
                }
            case 7:
                {
                    String key = (String) value;
                    Intrinsics.checkNotNullParameter(key, "it");
                    return this.model.logCache.getMathValues(key);
                }
            case 8:
                {
                    Channel ch = (Channel) value;
                    Intrinsics.checkNotNullParameter(ch, "it");
                    return this.model.unitFor(ch);
                }
            case 9:
                {
                    Channel ch = (Channel) value;
                    Intrinsics.checkNotNullParameter(ch, "it");
                    return this.model.unitFor(ch);
                }
            default:
                {
                    String key = (String) value;
                    Intrinsics.checkNotNullParameter(key, "it");
                    return this.model.labelFor(key);
                }
        }
    }
}
