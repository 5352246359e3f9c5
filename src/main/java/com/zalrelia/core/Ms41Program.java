package com.zalrelia.core;

/** An MS41 program a tune may be written to: its BMW number and the compatibility id its descriptor carries. */
public final class Ms41Program {
    public final String bmwNumber;
    public final String compatibility;

    public Ms41Program(String bmwNumber, String compatibility) {
        this.bmwNumber = bmwNumber;
        this.compatibility = compatibility;
    }
}
