/*
 * Value holder describing one toggle: its id, title, description, a set of firmwares, its edit
 * list, the engine type and an optional warning. equals, hashCode and toString cover all seven
 * fields.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import java.util.List;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class Toggle {
    public final String toggleId;
    public final String title;
    public final String description;
    public final Set firmwares;
    public final List edits;
    public final EngineType engine;
    public final String warning;

    /**
     * Only engineType is null-checked; warning may be null, and hashCode treats a null warning as
     * 0.
     */
    public Toggle(String str, String str2, String description, Set set, List list, EngineType engineType, String warning) {
        Intrinsics.checkNotNullParameter(engineType, "engine");
        this.toggleId = str;
        this.title = str2;
        this.description = description;
        this.firmwares = set;
        this.edits = list;
        this.engine = engineType;
        this.warning = warning;
    }

    /**
     * Compares in declaration order and returns at the first mismatch; engine is compared by
     * reference and the others through Intrinsics.areEqual.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Toggle)) {
            return false;
        }
        Toggle toggle = (Toggle) obj;
        if (!Intrinsics.areEqual(this.toggleId, toggle.toggleId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, toggle.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, toggle.description)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.firmwares, toggle.firmwares)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.edits, toggle.edits)) {
            return false;
        }
        if (this.engine != toggle.engine) {
            return false;
        }
        return Intrinsics.areEqual(this.warning, toggle.warning);
    }

    public int hashCode() {
        // Starts from toggleId's hash, folds in title and description through
        // TextHelper.hashString, then adds firmwares, edits and engine, multiplying by 31 between
        // steps.
        int iHashCode = (this.engine.hashCode() + ((this.edits.hashCode() + ((this.firmwares.hashCode() + TextHelper.hashString(TextHelper.hashString(this.toggleId.hashCode() * 31, 31, this.title), 31, this.description)) * 31)) * 31)) * 31;
        String str = this.warning;
        return iHashCode + (str == null ? 0 : str.hashCode());
    }

    public String toString() {
        // The text form labels toggleId as id and ends with warning and a closing parenthesis.
        StringBuilder sb = new StringBuilder("Toggle(id=");
        sb.append(this.toggleId);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", description=");
        sb.append(this.description);
        sb.append(", firmwares=");
        sb.append(this.firmwares);
        sb.append(", edits=");
        sb.append(this.edits);
        sb.append(", engine=");
        sb.append(this.engine);
        sb.append(", warning=");
        return TextHelper.appendToBuilderTwo(sb, this.warning, ")");
    }
}
