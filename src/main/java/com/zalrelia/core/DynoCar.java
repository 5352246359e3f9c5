/*
 * Describes one car setup and estimates its weight from lookup tables that the static block builds
 * once. Lookups run in a chain: findChassis matches the chassis id, findBodyVariant matches the
 * body id within that chassis, and hasMVariant, resolveEngine and baseWeight read from the matched
 * variant. baseWeight starts from the stock or M curb weight and corrects it for an engine swap,
 * chain, AWD conversion, mods and fuel, unless a measured scale weight replaces all of that.
 * totalWeight adds the driver. Every field is final; toJson, equals, hashCode and copy work over
 * the stored fields.
 */
package com.zalrelia.core;

import app.tasks.FlashHelpers;
import app.tasks.TextHelper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A car's chassis, body, engine, mods and load, from which its weight is estimated.
 */
public final class DynoCar {
  /**
   * Matched against ChassisModel.id; an id that matches nothing still yields a chassis through the
   * fallback in findChassis.
   */
  public final String chassis;
  /**
   * Null when unknown; toJson then writes no year key.
   */
  public final Integer year;
  public final String body;
  /**
   * Has effect only when the matched body has an M curb weight; see hasMVariant.
   */
  public final boolean mSeries;
  /**
   * Null means resolveEngine picks the body's stock or M engine. A non-null id is used as given,
   * even if engines does not list it.
   */
  public final String engine;
  public final boolean awd;
  /**
   * Added only by totalWeight, never by baseWeight.
   */
  public final double driverLb;
  /**
   * Key into fuelLevels; a null or unknown key adds nothing.
   */
  public final String fuel;
  /**
   * Summed into baseWeight; entries with id PASSENGER are also added by totalWeight when a scale
   * weight is set.
   */
  public final List<Mod> mods;
  /**
   * Measured weight; when non-null it replaces the whole estimate in baseWeight.
   */
  public final Double scaleLb;
  /**
   * Stored, serialized as lossPct and compared, but no weight method here reads it; copy always
   * carries it over.
   */
  public final Double drivetrainLossPct;

  public DynoCar(String chassis, Integer year, String body, boolean mSeries, String engine, boolean awd,
                 double driverLb, String fuel, List<Mod> mods, Double scaleLb, Double drivetrainLossPct) {
    this.chassis = chassis;
    this.year = year;
    this.body = body;
    this.mSeries = mSeries;
    this.engine = engine;
    this.awd = awd;
    this.driverLb = driverLb;
    this.fuel = fuel;
    this.mods = mods;
    this.scaleLb = scaleLb;
    this.drivetrainLossPct = drivetrainLossPct;
  }

  /**
   * Built once in the static block; findChassis scans it in the order listed there.
   */
  public static final List<ChassisModel> chassisModels;
  /**
   * resolveEngine accepts a stock engine id only if an entry with that id is marked selectable.
   */
  public static final List<EngineInfo> engines;
  /**
   * A Mod's lb may be negative when the mod removes weight.
   */
  public static final List<Mod> modOptions;
  /**
   * Pounds added per fuel key. Every value is zero or negative, so a full tank is the reference.
   */
  public static final LinkedHashMap<String, Double> fuelLevels;

  /** The chassis with this car's id, or the first listed one. */
  public final ChassisModel findChassis() {
      String id = this.chassis;
      List<ChassisModel> models = chassisModels;
      ChassisModel found = null;
      for (ChassisModel model : models) {
          // Intrinsics.areEqual is a null-safe equals, so a null chassis id matches only a model
          // whose id is also null.
          if (kotlin.jvm.internal.Intrinsics.areEqual(model.id, id)) {
              found = model;
              break;
          }
      }
      return found != null ? found : (ChassisModel) e.q_2.G0(models);
  }

  /** The body variant with this car's id, or the chassis' first one. */
  public final BodyVariant findBodyVariant() {
      BodyVariant variant = null;
      // findChassis runs again on each call and rescans the list; nothing is cached.
      for (Object candidate : findChassis().bodies) {
          if (kotlin.jvm.internal.Intrinsics.areEqual(((BodyVariant) candidate).id, body)) {
              variant = (BodyVariant) candidate;
              break;
          }
      }
      if (variant == null) {
          variant = (BodyVariant) e.q_2.G0(findChassis().bodies);
      }
      return variant;
  }

  /** The chosen engine, else the body's stock engine if selectable, else the M54B30. */
  public final String resolveEngine() {
      // A chosen engine is returned without checks; only the stock fallback below is validated
      // against engines.
      String id = engine;
      if (id == null) {
          // With an M variant the M engine id is tried first. If that id is null, or the car has
          // no M variant, the body's regular engine id is used.
          if (!hasMVariant() || (id = findBodyVariant().mEngineId) == null) {
              id = findBodyVariant().engineId;
          }
          // The stock id must name a selectable entry in engines, otherwise it falls through to
          // the default. So a body whose stock engine is listed as not selectable resolves to the
          // default id.
          boolean listed = false;
          for (EngineInfo info : engines) {
              if (kotlin.jvm.internal.Intrinsics.areEqual(info.id, id) && info.selectable) {
                  listed = true;
                  break;
              }
          }
          if (!listed) {
              id = null;
          }
          // Reached whenever the stock id was null, not listed or not selectable.
          if (id == null) {
              id = "M54B30";
          }
      }
      return id;
  }

  public final boolean hasMVariant() {
      // An M flag on a body with no M curb weight is ignored, so resolveEngine, baseWeight and
      // describe then treat the car as non-M.
      return mSeries && findBodyVariant().mCurbWeightLb != null;
  }

  /**
   * Stock weight of the body, corrected for an engine swap, AWD conversion, mods and fuel.
   * A scale weight, when given, is returned instead.
   */
  public final double baseWeight(boolean chainOnPass) {
      Double scaleLb = this.scaleLb;
      if (scaleLb != null) {
          // The measured weight is returned as it is: chain, AWD, mods and fuel are not added on
          // top.
          return scaleLb;
      } else {
          // On the M branch hasMVariant has just checked that mCurbWeightLb is non-null, so
          // unboxing it does not fail.
          double weight = hasMVariant() ? findBodyVariant().mCurbWeightLb : findBodyVariant().curbWeightLb;
          // Swap correction is the resolved engine's weight minus the stock engine's. Example: a
          // 3415 lb body with a 465 lb stock M engine, fitted with a 375 lb engine, gives 3415 +
          // 375 − 465 = 3325.
          EngineInfo currEng = FlashHelpers.findModel(resolveEngine());
          Double engineWeight = null;
          if (currEng != null) {
              engineWeight = currEng.weightLb;
          }
          // The reference is the raw stock id, not filtered for selectability as in resolveEngine.
          // So a body whose unselectable stock engine resolves to the default still gets a
          // correction. Example: a 2800 lb body, a 330 lb stock engine and a 375 lb default give
          // 2845.
          String refEngineId;
          if (!hasMVariant() || (refEngineId = findBodyVariant().mEngineId) == null) {
              refEngineId = findBodyVariant().engineId;
          }
          EngineInfo refEng = FlashHelpers.findModel(refEngineId);
          Double refEngineWeight = null;
          if (refEng != null) {
              refEngineWeight = refEng.weightLb;
          }
          // If findModel yields null, or no weight, for either engine, no swap correction is made.
          if (engineWeight != null && refEngineWeight != null) {
              weight += engineWeight - refEngineWeight;
          }

          // A fixed 45 lb; the flag comes through unchanged from totalWeight.
          if (chainOnPass) {
              weight += 45.0;
          }

          // The 150 lb is added only when the car is AWD and its chassis is not flagged
          // standardAwd.
          if (awd && !findChassis().standardAwd) {
              weight += 150.0;
          }

          // Mod weights are signed: a 70 lb cage plus a −250 lb gutted interior nets −180 lb.
          // PASSENGER entries count here too.
          double modsLb = 0.0;
          for (Mod mod : this.mods) {
              modsLb += mod.lb;
          }

          // Fuel values are deltas from full: HALF subtracts 50 lb, and a key missing from the map
          // adds 0.
          Double fuelLb = fuelLevels.get(this.fuel);
          return weight + modsLb + (fuelLb != null ? fuelLb : 0.0);
      }
  }

  /** Weight with the driver; with a scale weight, passengers listed as mods are added on top. */
  public final double totalWeight(boolean chainOnPass) {
      // driverLb is added even when baseWeight returned a scale weight.
      double weight = baseWeight(chainOnPass) + driverLb;
      double sum = 0.0;

      // Passengers are added only with a scale weight, because baseWeight then skips mods. Without
      // one they are already in the mod sum and would count twice. Example: scale 3200, driver 180
      // and one 170 lb passenger give 3550; other mods are ignored.
      if (scaleLb != null) {
          for (Mod mod : this.mods) {
              if (kotlin.jvm.internal.Intrinsics.areEqual(mod.id, "PASSENGER")) {
                  sum += mod.lb;
              }
          }
      }

      return weight + sum;
  }

  /** One-line summary: year, chassis, M badge and body, then the engine and an AWD note. */
  public final String describe() {
      EngineInfo info = FlashHelpers.findModel(resolveEngine());
      String label;
      String engineLabel;
      // The engine label is used when findModel finds the engine and its label is non-null;
      // otherwise the raw resolved id appears.
      if (info != null && (label = info.label) != null) {
          engineLabel = w.g_2.a0(label, " (");
      } else {
          engineLabel = resolveEngine();
      }

      Integer year = this.year;
      String yearText = year != null ? String.valueOf(year.intValue()) : null;
      String mBadge = hasMVariant() ? "///M" : null;
      // The header parts are year, chassis id, M badge and body label. The year and badge slots
      // hold null when there is no year or no M variant.
      String[] parts = new String[4];
      parts[0] = yearText;
      String bodyLabel = w.g_2.a0(findBodyVariant().label, " (");
      parts[1] = this.chassis;
      parts[2] = mBadge;
      parts[3] = bodyLabel;
      // The AWD suffix follows the same rule as the 150 lb adjustment in baseWeight.
      return e.q_2.K0(e.r_2.p0(parts), " ", null, null, null, 62) + " \u00b7 " + engineLabel
              + (awd && !findChassis().standardAwd ? " \u00b7 AWD" : "");
   }

    public final String toJson() {
        try {
            JSONObject obj = new JSONObject();
            // org.json's put drops the key when the value is null, so a null chassis, body or fuel
            // writes no key.
            obj.put("chassis", this.chassis);
            Integer year = this.year;
            if (year != null) {
                obj.put("year", year.intValue());
            }

            obj.put("body", this.body);
            // Keys differ from field names: mSeries is written as "m" and drivetrainLossPct as
            // "lossPct", and readers must use these keys.
            obj.put("m", this.mSeries);

            String engine = this.engine;
            if (engine != null) {
                obj.put("engine", engine);
            }

            obj.put("awd", this.awd);
            obj.put("driverLb", this.driverLb);
            obj.put("fuel", this.fuel);
            JSONArray modsArray = new JSONArray();

            // Each mod is written with only its id, name and lb.
            for (Mod mod : this.mods) {
                modsArray.put(new JSONObject().put("id", mod.id).put("name", mod.name).put("lb", mod.lb));
            }

            obj.put("mods", modsArray);
            Double scaleLb = this.scaleLb;
            if (scaleLb != null) {
                obj.put("scaleLb", scaleLb.doubleValue());
            }

            Double lossPct = this.drivetrainLossPct;
            if (lossPct != null) {
                obj.put("lossPct", lossPct.doubleValue());
            }

            return obj.toString();
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached; it only satisfies the
            // compiler, and the original Throwable propagates unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DynoCar)) {
            return false;
        } else {
            DynoCar that = (DynoCar) other;
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.chassis, that.chassis)) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.year, that.year)) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.body, that.body)) {
                return false;
            } else if (this.mSeries != that.mSeries) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.engine, that.engine)) {
                return false;
            } else if (this.awd != that.awd) {
                return false;
            } else if (Double.compare(this.driverLb, that.driverLb) != 0) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.fuel, that.fuel)) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.mods, that.mods)) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) this.scaleLb, that.scaleLb)) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) this.drivetrainLossPct, that.drivetrainLossPct)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public int hashCode() {
        // Fields are folded in the order equals checks them, with null optionals contributing 0.
        // The last field is added without a final multiply by 31. chassis and mods are
        // dereferenced directly, so they must be non-null here.
        int result = 31 * this.chassis.hashCode();
        Integer year = this.year;
        result = (result + (year == null ? 0 : year.hashCode())) * 31;
        result = TextHelper.hashString(result, 31, this.body);
        result = TextHelper.hashBoolean(this.mSeries, result, 31);
        String engine = this.engine;
        result = (result + (engine == null ? 0 : engine.hashCode())) * 31;
        result = TextHelper.hashBoolean(this.awd, result, 31);
        result = TextHelper.hashDouble(this.driverLb, result, 31);
        result = TextHelper.hashString(result, 31, this.fuel);
        result = (result + this.mods.hashCode()) * 31;
        Double optional = this.scaleLb;
        result = (result + (optional == null ? 0 : optional.hashCode())) * 31;
        optional = this.drivetrainLossPct;
        result += optional == null ? 0 : optional.hashCode();
        return result;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DynoCar(");
        sb.append("chassis=").append(this.chassis).append(", ");
        sb.append("year=").append(this.year).append(", ");
        sb.append("body=").append(this.body).append(", ");
        sb.append("m=").append(this.mSeries).append(", ");
        // Prints the stored engine, which may be null, not the resolved one.
        sb.append("engine=").append(this.engine).append(", ");
        sb.append("awd=").append(this.awd).append(", ");
        sb.append("driverLb=").append(this.driverLb).append(", ");
        sb.append("fuel=").append(this.fuel).append(", ");
        sb.append("mods=").append(this.mods).append(", ");
        sb.append("scaleLb=").append(this.scaleLb).append(", ");
        sb.append("drivetrainLossPct=").append(this.drivetrainLossPct).append(")");
        return sb.toString();
    }

   /** Copy with the fields whose bit is set in {@code mask} taken from {@code car}; the loss percentage is always kept. */
   public static DynoCar copy(DynoCar car, String chassis, Integer year, String body, boolean mSeries, String engine, boolean awd, double driverLb, String fuel, ArrayList mods, Double scaleLb, int mask) {
      // Mask bits map to parameters in order: 1 chassis, 2 year, 4 body, 8 mSeries, 16 engine, 32
      // awd, 64 driverLb, 128 fuel, 256 mods, 512 scaleLb. Mask 17 takes chassis and engine from
      // car and the rest from the arguments; mask 1023 rebuilds car unchanged.
      if ((mask & 1) != 0) {
         chassis = car.chassis;
      }

      if ((mask & 2) != 0) {
         year = car.year;
      }

      if ((mask & 4) != 0) {
         body = car.body;
      }

      if ((mask & 8) != 0) {
         mSeries = car.mSeries;
      }

      if ((mask & 16) != 0) {
         engine = car.engine;
      }

      if ((mask & 32) != 0) {
         awd = car.awd;
      }

      if ((mask & 64) != 0) {
         driverLb = car.driverLb;
      }

      if ((mask & 128) != 0) {
         fuel = car.fuel;
      }

      List<Mod> newMods;
      if ((mask & 256) != 0) {
         newMods = car.mods;
      } else {
         // The raw ArrayList argument is used as List<Mod> without checking element types.
         newMods = mods;
      }

      if ((mask & 512) != 0) {
         scaleLb = car.scaleLb;
      }

       // The loss percentage has no bit and no parameter, so copy cannot change it.
       return new DynoCar(chassis, year, body, mSeries, engine, awd, driverLb, fuel, newMods, scaleLb, car.drivetrainLossPct);
   }

   /** Rethrows a checked exception without declaring it. */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
       // T is inferred as RuntimeException at the call site and the cast is erased at run time, so
       // a checked exception passes through without a throws clause.
       throw (T) thrown;
   }

   static {
      t.d_2 years = new t.d_2(1999, 2006, 1);
      // In every entry the M curb weight and the M engine id are null together where a body has no
      // M variant, and that null weight is what hasMVariant tests.
      BodyVariant[] bodies = new BodyVariant[]{new BodyVariant("COUPE", "Coupe", 3285.0, 3415.0, "M54B30", "S54", 0.6D, 0.64D), new BodyVariant("SEDAN", "Sedan", 3285.0, (Double)null, "M54B30", (String)null, 0.59D, (Double)null), new BodyVariant("CONVERTIBLE", "Convertible", 3600.0, 3780.0, "M54B30", "S54", 0.63D, 0.66D), new BodyVariant("WAGON", "Wagon", 3430.0, (Double)null, "M54B30", (String)null, 0.62D, (Double)null), new BodyVariant("HATCH", "Hatchback (ti)", 2990.0, (Double)null, "M54B30", (String)null, 0.6D, (Double)null)};
      List e46Bodies = e.o.n0(bodies);
      ChassisModel e46 = new ChassisModel("E46", "E46 3 Series", years, e46Bodies, false);
      years = new t.d_2(1992, 1999, 1);
      bodies = new BodyVariant[]{new BodyVariant("COUPE", "Coupe", 3080.0, 3175.0, "M52", "S52", 0.61D, 0.62D), new BodyVariant("SEDAN", "Sedan", 3100.0, 3200.0, "M52", "S52", 0.61D, 0.62D), new BodyVariant("CONVERTIBLE", "Convertible", 3360.0, 3450.0, "M52", "S52", 0.64D, 0.65D), new BodyVariant("WAGON", "Wagon (touring)", 3200.0, (Double)null, "M52", (String)null, 0.62D, (Double)null), new BodyVariant("HATCH", "Hatchback (ti)", 2800.0, (Double)null, "M42", (String)null, 0.6D, (Double)null)};
      List e36Bodies = e.o.n0(bodies);
      ChassisModel e36 = new ChassisModel("E36", "E36 3 Series", years, e36Bodies, false);
      bodies = new BodyVariant[2];
      years = new t.d_2(1997, 2003, 1);
      bodies[0] = new BodyVariant("SEDAN", "Sedan", 3500.0, 4020.0, "M54B30", "S62", 0.62D, 0.64D);
      bodies[1] = new BodyVariant("WAGON", "Wagon", 3800.0, (Double)null, "M54B30", (String)null, 0.66D, (Double)null);
      List e39Bodies = e.o.n0(bodies);
      ChassisModel e39 = new ChassisModel("E39", "E39 5 Series", years, e39Bodies, false);
      bodies = new BodyVariant[2];
      years = new t.d_2(1996, 2002, 1);
      bodies[0] = new BodyVariant("ROADSTER", "Roadster", 2900.0, 3130.0, "M54B30", "S52", 0.68D, 0.68D);
      bodies[1] = new BodyVariant("COUPE", "Coupe", 3000.0, 3130.0, "M52", "S52", 0.66D, 0.66D);
      List z3Bodies = e.o.n0(bodies);
      ChassisModel z3 = new ChassisModel("Z3", "Z3", years, z3Bodies, false);
      bodies = new BodyVariant[2];
      years = new t.d_2(2003, 2008, 1);
      bodies[0] = new BodyVariant("ROADSTER", "Roadster", 3000.0, 3230.0, "M54B30", "S54", 0.67D, 0.68D);
      bodies[1] = new BodyVariant("COUPE", "Coupe", 3100.0, 3240.0, "N52", "S54", 0.65D, 0.66D);
      List z4Bodies = e.o.n0(bodies);
      ChassisModel z4 = new ChassisModel("Z4", "Z4 (E85 / E86)", years, z4Bodies, false);
      bodies = new BodyVariant[2];
      years = new t.d_2(2004, 2005, 1);
      bodies[0] = new BodyVariant("SEDAN", "Sedan", 3450.0, (Double)null, "M54B30", (String)null, 0.64D, (Double)null);
      bodies[1] = new BodyVariant("WAGON", "Wagon", 3700.0, (Double)null, "M54B30", (String)null, 0.68D, (Double)null);
      List e60Bodies = e.o.n0(bodies);
      ChassisModel e60 = new ChassisModel("E60", "E60 / E61 5 Series", years, e60Bodies, false);
      years = new t.d_2(2001, 2006, 1);
      List e53Bodies = TuneUtil.singleList(new BodyVariant("SUV", "SUV", 4600.0, (Double)null, "M54B30", (String)null, 1.15D, (Double)null));
      ChassisModel e53 = new ChassisModel("E53", "X5 (E53)", years, e53Bodies, true);
      years = new t.d_2(2004, 2006, 1);
      List e83Bodies = TuneUtil.singleList(new BodyVariant("SUV", "SUV", 4000.0, (Double)null, "M54B30", (String)null, 1.05D, (Double)null));
      ChassisModel e83 = new ChassisModel("E83", "X3 (E83)", years, e83Bodies, true);
      chassisModels = e.o.n0(new ChassisModel[]{e46, e36, e39, z3, z4, e60, e53, e83});
      // These weights drive the swap correction in baseWeight. The last two entries are the only
      // ones built with false in the last position.
      engines = e.o.n0(new EngineInfo[]{new EngineInfo("M54B30", "M54B30 (3.0)", "MS43 / MS45 \u00b7 330i, 530i, X5 3.0i, Z4 3.0i", 375.0D, true), new EngineInfo("M54B25", "M54B25 (2.5)", "MS43 / MS45 \u00b7 325i, 525i, Z4 2.5i", 372.0D, true), new EngineInfo("M54B22", "M54B22 (2.2)", "MS43 / MS45 \u00b7 320i, 520i", 370.0D, true), new EngineInfo("M52TU", "M52TU (2.5 / 2.8)", "MS42 \u00b7 1999-2000 323i, 328i, 528i", 375.0D, true), new EngineInfo("M52", "M52 (2.5 / 2.8)", "MS41 \u00b7 1996-98, iron block (US)", 440.0D, true), new EngineInfo("S52", "S52 (3.2)", "MS41 \u00b7 US E36 M3, Z3 M", 450.0D, true), new EngineInfo("S54", "S54 (3.2)", "MSS54 \u00b7 E46 M3, Z4 M, Z3 M", 465.0D, true), new EngineInfo("M62", "M62 V8 (4.4)", "540i, X5 4.4i", 490.0D, true), new EngineInfo("S62", "S62 V8 (5.0)", "E39 M5", 510.0D, true), new EngineInfo("M42", "M42 / M44", "", 330.0D, false), new EngineInfo("N52", "N52", "", 355.0D, false)});
      // PASSENGER is the id totalWeight looks for; lb is the first constructor argument and may be
      // negative.
      modOptions = e.o.n0(new Mod[]{new Mod(170.0D, "PASSENGER", "Passenger"), new Mod(60.0D, "TURBO", "Turbo kit"), new Mod(55.0D, "SC", "Supercharger kit"), new Mod(70.0D, "CAGE", "Roll cage"), new Mod(-40.0D, "BUCKETS", "Bucket seats (pair)"), new Mod(-60.0D, "REARSEAT", "Rear seats removed"), new Mod(-250.0D, "GUTTED", "Interior gutted"), new Mod(-30.0D, "SUNROOF", "Sunroof delete"), new Mod(-45.0D, "SPARE", "Spare tire and jack out"), new Mod(-40.0D, "AC", "A/C delete"), new Mod(-25.0D, "BATTERY", "Lightweight battery"), new Mod(-30.0D, "WHEELS", "Lightweight wheels"), new Mod(-25.0D, "HOOD", "Carbon hood / trunk"), new Mod(-20.0D, "EXHAUST", "Lightweight exhaust"), new Mod(15.0D, "BBK", "Big brake kit"), new Mod(40.0D, "AUDIO", "Stereo / subwoofer"), new Mod(30.0D, "BALLAST", "Tools / cargo")});
      fuelLevels = e.e0.n0(new d.b_2[]{new d.b_2("FULL", 0.0), new d.b_2("3/4", -25.0), new d.b_2("HALF", -50.0), new d.b_2("1/4", -75.0), new d.b_2("EMPTY", -95.0)});
   }
}
