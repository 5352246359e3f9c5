package com.zalrelia.core;

/**
 * An engine in the virtual dyno's catalog ({@link DynoCar#engines}): its id, display label,
 * a note on the DMEs and cars it came in, and its weight for the engine-swap correction.
 */
public final class EngineInfo {
    /** Id stored on a car (for example "M54B30"). */
    public final String id;
    /** Display label, for example "M54B30 (3.0)"; the part before " (" is the short name. */
    public final String label;
    /** DMEs and cars it came in; empty when there is nothing to say. */
    public final String note;
    /** Engine weight in lb, used for the difference to the body's stock engine. */
    public final Double weightLb;
    /** Whether it may be picked and may be derived as a default engine. */
    public final boolean selectable;

    /** The same value as {@link #id}, under the name the engine picker writes back to a car. */
    public final String code;
    /** The same value as {@link #label}, under the name the car dialog and picker show. */
    public final String name;
    /** The same value as {@link #note}, shown under the engine row of the car dialog. */
    public final String hpNote;
    /** The same value as {@link #selectable}: only enabled engines are offered in the picker. */
    public final boolean enabled;

    public EngineInfo(String id, String label, String note, double weightLb, boolean selectable) {
        this.id = id;
        this.label = label;
        this.note = note;
        this.weightLb = weightLb;
        this.selectable = selectable;
        this.code = id;
        this.name = label;
        this.hpNote = note;
        this.enabled = selectable;
    }

    @Override
    public String toString() {
        return "EngineInfo(id=" + id + ", label=" + label + ", note=" + note + ", weightLb=" + weightLb
                + ", selectable=" + selectable + ")";
    }
}
