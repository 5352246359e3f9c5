/*
 * Collects single ints and whole int arrays, in call order, into one flat int array through
 * Kotlin's IntSpreadBuilder.
 */
package runtime;

import kotlin.jvm.internal.IntSpreadBuilder;

/** kotlin.jvm.internal.IntSpreadBuilder under the name BitWriter. */
public final class BitWriter {
    private final IntSpreadBuilder builder;

    public BitWriter(int parts) {
        // parts sizes the builder's storage for that many add or addAll calls.
        this.builder = new IntSpreadBuilder(parts);
    }

    public void add(int value) {
        builder.add(value);
    }

    /** IntSpreadBuilder.addSpread(int[]). */
    public void addAll(int[] values) {
        builder.addSpread(values);
    }

    public int[] toArray() {
        return builder.toArray();
    }
}
