package com.zalrelia.core;

/** A tune backup found on the phone: its file name, when it was written, and its tune bytes. */
public final class BackupEntry {
    public final String name;
    public final long timestamp;
    public final byte[] data;

    public BackupEntry(String name, long timestamp, byte[] data) {
        this.name = name;
        this.timestamp = timestamp;
        this.data = data;
    }
}
