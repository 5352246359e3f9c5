/*
 * Holds a saved sheet's id, creation time, descriptive text and list of runs in final fields. It
 * supplies field-by-field equality, hashing and a text form. copyWith gives the same content a new
 * identity by changing only id and created.
 */
package com.zalrelia.core;

import java.util.List;
import java.util.Objects;

/** A saved sheet: runs tagged with the car they came from. */
public final class Sheet {
    public final String id;
    public final long created;
    public final String title;
    public final String carTitle;
    public final String details;
    public final String source;
    public final List runs;

    public Sheet(String id, long created, String title, String carTitle,
                 String details, String source, List runs) {
        this.id = id;
        this.created = created;
        this.title = title;
        this.carTitle = carTitle;
        this.details = details;
        this.source = source;
        this.runs = runs;
    }

    /** Copy of [sheet] with a new id and creation time. */
    public static Sheet copyWith(Sheet sheet, String id, long created) {
        // Passes the same runs list reference, so both sheets share one list, and a change made
        // through either one shows in the other.
        return new Sheet(id, created, sheet.title, sheet.carTitle, sheet.details, sheet.source, sheet.runs);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Sheet)) {
            return false;
        }
        Sheet other = (Sheet) o;
        if (!Objects.equals(id, other.id)) {
            return false;
        }
        // Creation times compare as raw long values, so sheets that differ only in created are
        // unequal.
        if (created != other.created) {
            return false;
        }
        if (!Objects.equals(title, other.title)) {
            return false;
        }
        if (!Objects.equals(carTitle, other.carTitle)) {
            return false;
        }
        if (!Objects.equals(details, other.details)) {
            return false;
        }
        if (!Objects.equals(source, other.source)) {
            return false;
        }
        // The runs lists compare element by element in order under the List contract.
        return Objects.equals(runs, other.runs);
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on each reference field directly, so every one of them must be non-null
        // when a sheet is hashed, even though equals tolerates nulls. Each step multiplies by 31.
        int result = id.hashCode() * 31;
        result = (Long.hashCode(created) + result) * 31;
        result = (title.hashCode() + result) * 31;
        result = (carTitle.hashCode() + result) * 31;
        result = (details.hashCode() + result) * 31;
        result = (source.hashCode() + result) * 31;
        return runs.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Sheet(id=" + id + ", created=" + created + ", title=" + title + ", carTitle=" + carTitle
                + ", details=" + details + ", source=" + source + ", runs=" + runs + ")";
    }
}
