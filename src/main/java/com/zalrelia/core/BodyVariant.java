package com.zalrelia.core;

/**
 * One body style of a chassis in the virtual dyno's catalog (coupe, sedan, wagon ...): its stock
 * curb weight and engine, and the same for its M version when there is one. A null M curb weight
 * marks a body without an M version.
 */
public final class BodyVariant {
    /** Id stored on a car (for example "COUPE"). */
    public final String id;
    /** Display label, for example "Wagon (touring)". */
    public final String label;
    /** Curb weight in lb with a full tank. */
    public final double curbWeightLb;
    /** Curb weight of the M version in lb, or null when the body has no M version. */
    public final Double mCurbWeightLb;
    /** Stock engine id, looked up in {@link DynoCar#engines}. */
    public final String engineId;
    /** Engine id of the M version, or null. */
    public final String mEngineId;
    /** Drag area Cd·A in m² of the stock body. */
    public final double dragArea;
    /** Drag area Cd·A in m² of the M version, or null when the body has no M version. */
    public final Double mDragArea;

    /** The same value as {@link #label}, under the name the car dialog shows. */
    public final String name;
    /** The same value as {@link #mCurbWeightLb}: non-null when an M version of this body exists. */
    public final Double mVersion;

    public BodyVariant(String id, String label, double curbWeightLb, Double mCurbWeightLb, String engineId,
                       String mEngineId, double dragArea, Double mDragArea) {
        this.id = id;
        this.label = label;
        this.curbWeightLb = curbWeightLb;
        this.mCurbWeightLb = mCurbWeightLb;
        this.engineId = engineId;
        this.mEngineId = mEngineId;
        this.dragArea = dragArea;
        this.mDragArea = mDragArea;
        this.name = label;
        this.mVersion = mCurbWeightLb;
    }

    @Override
    public String toString() {
        return "BodyVariant(id=" + id + ", label=" + label + ", curbWeightLb=" + curbWeightLb
                + ", mCurbWeightLb=" + mCurbWeightLb + ", engineId=" + engineId + ", mEngineId=" + mEngineId + ")";
    }
}
