package com.zalrelia.core;

import java.util.ArrayList;
import java.util.List;

/**
 * An XDF flag: one or more bits (mask) of the element at data.address. It is on when any masked
 * bit is set. locator is the file it belongs to, set by XdfFile.
 */
public final class XdfFlag implements TableSpec {
    public final int uniqueId;
    public final String title;
    public final String description;
    public final ArrayList categories;
    public final XdfData data;
    public final int mask;
    public XdfFile locator;

    public XdfFlag(int uniqueId, String title, String description, ArrayList categories, XdfData data, int mask) {
        this.uniqueId = uniqueId;
        this.title = title;
        this.description = description;
        this.categories = categories;
        this.data = data;
        this.mask = mask;
    }

    @Override
    public String name() {
        return description;
    }

    @Override
    public String description() {
        return title;
    }

    @Override
    public List items() {
        return categories;
    }

    /** Offset of the flag's element in t, or null when it can't be resolved. */
    private Integer offsetIn(DataSource t) {
        XdfFile file = this.locator;
        Integer address = this.data.address;
        if (file == null || address == null) {
            return null;
        }
        return file.readValue(t, address, this.data.sizeBytes());
    }

    /** True or false from the masked bits; null when the element can't be read. */
    public final Boolean read(DataSource t) {
        Integer at = offsetIn(t);
        if (at == null) {
            return null;
        }
        byte[] bytes = t.getBytes();
        int size = this.data.sizeBytes();
        long value = 0;
        for (int i = 0; i < size; i++) {
            int b = bytes[at + (this.data.lsbFirst ? size - 1 - i : i)] & 255;
            value = (value << 8) | b;
        }
        return (value & (this.mask & 0xFFFFFFFFL)) != 0;
    }

    /** Sets or clears the masked bits; false when the element can't be resolved. */
    public final boolean writeFlag(DataSource t, boolean on) {
        Integer at = offsetIn(t);
        if (at == null) {
            return false;
        }
        byte[] bytes = t.getBytes();
        int size = this.data.sizeBytes();
        for (int i = 0; i < size; i++) {
            int shift = 8 * (size - 1 - i);
            int index = at + (this.data.lsbFirst ? size - 1 - i : i);
            int bits = (int) (((this.mask & 0xFFFFFFFFL) >> shift) & 255);
            bytes[index] = (byte) (on ? (bytes[index] | bits) : (bytes[index] & ~bits));
        }
        return true;
    }
}
