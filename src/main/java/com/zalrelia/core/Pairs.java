package com.zalrelia.core;

/** Builds the (ECU id, address) pairs of the sensor table. */
public final class Pairs {

    private Pairs() {
    }

    public static d.b_2<String, Integer> of(String ecuId, int address) {
        return new d.b_2<>(ecuId, address);
    }
}
