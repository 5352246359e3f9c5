package com.zalrelia.core;

/**
 * The figures a virtual dyno pull is worked out with: the gearbox (gear ratios, final drive, tyre
 * diameter) from the gear setup, and the mass, drivetrain loss and drag area of the dyno car.
 */
public final class DeviceSession {
    /** Gear ratios, first gear at index 0. */
    public final double[] gears;
    public final double finalDrive;
    public final double tireMm;
    /** Car, fuel and driver, in kg. */
    public final double massKg;
    /** Drivetrain loss in percent, used for the crank estimate. */
    public final double lossPct;
    /** Drag coefficient times frontal area, in square metres. */
    public final double dragArea;
    /** Speed readings are multiplied by this before use. */
    public final double speedScale;

    public DeviceSession(double[] gears, double finalDrive, double tireMm, double massKg, double lossPct,
            double dragArea, double speedScale) {
        this.gears = gears;
        this.finalDrive = finalDrive;
        this.tireMm = tireMm;
        this.massKg = massKg;
        this.lossPct = lossPct;
        this.dragArea = dragArea;
        this.speedScale = speedScale;
    }

    /** Road speed in m/s at an engine speed in a 1-based gear. */
    public double speedAt(double rpm, int gear) {
        return rpm / 60.0 / (gears[gear - 1] * finalDrive) * Math.PI * tireMm / 1000.0;
    }
}
