/*
 * Groups an account, a store gate and a raw byte array in final fields so they travel together as
 * one value.
 */
package app.tasks;

import com.zalrelia.core.Gate;

public final class Payload {
    public final DmeInfo account;
    public final Gate store;
    public final byte[] data;

    public Payload(DmeInfo account, Gate store, byte[] data) {
        this.account = account;
        this.store = store;
        this.data = data;
    }
}
