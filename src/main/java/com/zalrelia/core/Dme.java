/*
 * Keeps one DME record: eleven constructor values, six of them DmeSupport$Level values checked for
 * null, copied into further alias fields under other names. isPartlySupported, and hasUntested
 * through it, report whether any of the read, tune, flash and log levels falls short of READY.
 * equals, hashCode and toString cover only the eleven constructor values; the alias fields need no
 * separate comparison because the constructor always fills them from those values.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;
import java.util.List;
import app.tasks.TextHelper;

public final class Dme {
    public final DmeSupport$Level ews;
    public final DmeSupport$Level flash;
    public final String key;
    public final DmeSupport$Level log;
    public final DmeSupport$Level modules;
    public final String name;
    public final String note;
    public final DmeSupport$Level read;
    public final List software;
    public final DmeSupport$Level tune;
    public final String cars;
    /** The same values as key, name, cars, tune, log, flash and software, under the names the pages read. */
    public final String model;
    public final String label;
    public final String summary;
    public final DmeSupport$Level maps;
    public final DmeSupport$Level liveData;
    public final DmeSupport$Level readiness;
    public final List softwareVersions;
    /** The levels and text the supported-DMEs list reads: flash, live data (dyno), read, EWS / adaptations, cars. */
    public final DmeSupport$Level flashLevel;
    public final DmeSupport$Level dynoLevel;
    public final DmeSupport$Level dump;
    public final DmeSupport$Level resetAdapt;
    public final String description;

    public Dme(String key, String name, String cars, DmeSupport$Level read, DmeSupport$Level tune, DmeSupport$Level flash, DmeSupport$Level log, DmeSupport$Level modules, DmeSupport$Level ews, List software, String note) {
        // Only the six levels are rejected when null; key, name, cars, software and note are
        // stored unchecked, though hashCode later dereferences key, software and note.
        Intrinsics.checkNotNullParameter(read, "read");
        Intrinsics.checkNotNullParameter(tune, "tune");
        Intrinsics.checkNotNullParameter(flash, "flash");
        Intrinsics.checkNotNullParameter(log, "log");
        Intrinsics.checkNotNullParameter(modules, "modules");
        Intrinsics.checkNotNullParameter(ews, "ews");
        this.key = key;
        this.name = name;
        this.cars = cars;
        this.read = read;
        this.tune = tune;
        this.flash = flash;
        this.log = log;
        this.modules = modules;
        this.ews = ews;
        this.software = software;
        this.note = note;
        // Alias pairs: model=key, label=name, summary and description=cars, maps=tune, liveData
        // and dynoLevel=log, readiness and flashLevel=flash, dump=read, resetAdapt=ews,
        // softwareVersions=software. All are final and set only here.
        this.model = key;
        this.label = name;
        this.summary = cars;
        this.maps = tune;
        this.liveData = log;
        this.readiness = flash;
        this.softwareVersions = software;
        this.flashLevel = flash;
        this.dynoLevel = log;
        this.dump = read;
        this.resetAdapt = ews;
        this.description = cars;
    }

    public final boolean isPartlySupported() {
        // modules and ews are left out, so they never affect the result.
        DmeSupport$Level[] elements = {this.read, this.tune, this.flash, this.log};
        List levels = collections.Exceptions.toList(elements);
        if (levels.isEmpty()) {
            return false;
        }
        Iterator it = levels.iterator();
        // Returns true at the first level that is not READY; for example read, tune and log READY
        // with flash at any other level gives true, and all four READY gives false.
        while (it.hasNext()) {
            if (((DmeSupport$Level) it.next()) != DmeSupport$Level.READY) {
                return true;
            }
        }
        return false;
    }

    /** Same as isPartlySupported: true while read, tune, flash or log is not READY. */
    public final boolean hasUntested() { return isPartlySupported(); }

    /**
     * Support levels are compared by identity, and every other field through Intrinsics.areEqual.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Dme)) {
            return false;
        }
        Dme dme = (Dme) other;
        if (!Intrinsics.areEqual(this.key, dme.key)) return false;
        if (!Intrinsics.areEqual(this.name, dme.name)) return false;
        if (!Intrinsics.areEqual(this.cars, dme.cars)) return false;
        if (this.read != dme.read) return false;
        if (this.tune != dme.tune) return false;
        if (this.flash != dme.flash) return false;
        if (this.log != dme.log) return false;
        if (this.modules != dme.modules) return false;
        if (this.ews != dme.ews) return false;
        if (!Intrinsics.areEqual(this.software, dme.software)) return false;
        if (!Intrinsics.areEqual(this.note, dme.note)) return false;
        return true;
    }

    public final int hashCode() {
        // key is hashed directly and name and cars through mixString; each level then adds its
        // enum hashCode and the total is multiplied by 31, and note is added last without a
        // multiply. The fields match those in equals, so equal Dme objects hash alike.
        int result = TextHelper.mixString(TextHelper.mixString(this.key.hashCode() * 31, 31, this.name), 31, this.cars);
        result = (this.read.hashCode() + result) * 31;
        result = (this.tune.hashCode() + result) * 31;
        result = (this.flash.hashCode() + result) * 31;
        result = (this.log.hashCode() + result) * 31;
        result = (this.modules.hashCode() + result) * 31;
        result = (this.ews.hashCode() + result) * 31;
        result = (this.software.hashCode() + result) * 31;
        return this.note.hashCode() + result;
    }

    public final String toString() {
        // The builder, the note and the closing ")" are handed to TextHelper.finish, whose result
        // is returned.
        StringBuilder sb = new StringBuilder("Dme(key=");
        sb.append(this.key);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", cars=");
        sb.append(this.cars);
        sb.append(", read=");
        sb.append(this.read);
        sb.append(", tune=");
        sb.append(this.tune);
        sb.append(", flash=");
        sb.append(this.flash);
        sb.append(", log=");
        sb.append(this.log);
        sb.append(", modules=");
        sb.append(this.modules);
        sb.append(", ews=");
        sb.append(this.ews);
        sb.append(", software=");
        sb.append(this.software);
        sb.append(", note=");
        return TextHelper.finish(sb, this.note, ")");
    }
}
