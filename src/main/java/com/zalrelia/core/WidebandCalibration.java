/*
 * Holds one analog wideband sensor's calibration as two voltage and AFR reference points, and
 * converts a voltage to AFR along the straight line through them. Equality and hashing cover the
 * name and all four numbers; PRESETS offers ready-made calibrations.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import java.util.List;

/** One analog wideband's voltage-to-AFR curve, linear between its two reference points. */
public final class WidebandCalibration {
  public final String name;
  public final double lowVoltage;
  public final double lowAfr;
  public final double highVoltage;
  public final double highAfr;

  public WidebandCalibration(String name, double lowVoltage, double lowAfr, double highVoltage, double highAfr) {
    this.name = name;
    this.lowVoltage = lowVoltage;
    this.lowAfr = lowAfr;
    this.highVoltage = highVoltage;
    this.highAfr = highAfr;
  }

  /** AFR this wideband reports for the given analog input voltage. */
  public double afrFromVoltage(double voltage) {
    // Interpolates linearly and extrapolates beyond the two points. With the second preset, 2.5 V
    // gives 8.5 + (2.5 − 0.5) × (18.0 − 8.5) / (4.5 − 0.5) = 13.25. Equal low and high voltages
    // make the divisor zero and give an infinite or NaN result instead of an exception.
    return lowAfr + (voltage - lowVoltage) * (highAfr - lowAfr) / (highVoltage - lowVoltage);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof WidebandCalibration)) {
      return false;
    }
    WidebandCalibration that = (WidebandCalibration) other;
    if (!kotlin.jvm.internal.Intrinsics.areEqual(name, that.name)) {
      return false;
    }
    if (Double.compare(lowVoltage, that.lowVoltage) != 0) {
      return false;
    }
    if (Double.compare(lowAfr, that.lowAfr) != 0) {
      return false;
    }
    if (Double.compare(highVoltage, that.highVoltage) != 0) {
      return false;
    }
    return Double.compare(highAfr, that.highAfr) == 0;
  }

  @Override
  public int hashCode() {
    // name is dereferenced directly, so it must be non-null; the doubles are folded in the same
    // order equals compares them.
    int result = this.name.hashCode() * 31;
    result = TextHelper.hashDouble(lowVoltage, result, 31);
    result = TextHelper.hashDouble(lowAfr, result, 31);
    result = TextHelper.hashDouble(highVoltage, result, 31);
    return Double.hashCode(highAfr) + result;
  }

  @Override
  public String toString() {
    return "WidebandCal(name=" + name + ", v0=" + lowVoltage + ", afr0=" + lowAfr + ", v1=" + highVoltage
        + ", afr1=" + highAfr + ")";
  }

  /**
   * Each preset's endpoints follow the formula in its name; for the second, 2.375 × 4.5 + 7.3125 =
   * 18.0. The first and fourth share identical points and differ only in name, so equals still
   * tells them apart.
   */
  public static final List<WidebandCalibration> PRESETS = e.o.n0(new WidebandCalibration[]{
      new WidebandCalibration("Linear 0-5 V = 10-20 AFR (14Point7 Spartan, most generic)", 0.0, 10.0, 5.0, 20.0),
      new WidebandCalibration("AEM UEGO / X-Series (AFR = 2.375 \u00d7 V + 7.3125)", 0.5, 8.5, 4.5, 18.0),
      new WidebandCalibration("Innovate LC-2 / LM-2 / MTX-L (AFR = 3.008 \u00d7 V + 7.35)", 0.0, 7.35, 5.0, 22.39),
      new WidebandCalibration("PLX SM-AFR (0 V = 10, 5 V = 20)", 0.0, 10.0, 5.0, 20.0),
      new WidebandCalibration("Zeitronix ZT-2 (0 V = 9.6, 5 V = 19.6)", 0.0, 9.6, 5.0, 19.6),
      new WidebandCalibration("AEM 30-4110 digital UEGO gauge (AFR = 2.375 \u00d7 V + 9)", 0.0, 9.0, 5.0, 20.875)
  });

  /** The same list as PRESETS, under the name some callers use. */
  public static final List<WidebandCalibration> presets = PRESETS;
}
