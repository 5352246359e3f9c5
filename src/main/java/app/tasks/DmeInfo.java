package app.tasks;

import com.zalrelia.core.DmeDetector;
import com.zalrelia.core.Owner;
import com.zalrelia.core.Ms41Support;
import com.zalrelia.core.TuneFileInspector;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * What could be read about the DME: part number, hardware and software numbers, build week and year,
 * the raw identification text and the firmware id.
 */
public final class DmeInfo {
    /** group 1: the family digits ("4x"), group 2: the variant ("X" and three digits, or four digits) */
    public static final q.n_2 partPattern = new q.n_2("(4\\d)(X\\d{3}|\\d{4})", 0);

    public final String partNumber;   // BMW part number
    public final String hw;           // hardware number
    public final String sw;           // software number
    public final String week;         // build week
    public final String year;         // build year, two digits
    public final String raw;          // the raw identification text
    public final String fwId;         // firmware id
    /** The firmware id under the name the pages use. */
    public final String softwareId;

    public DmeInfo(String partNumber, String hw, String sw, String week, String year,
                   String raw, String fwId) {
        this.partNumber = partNumber; this.hw = hw; this.sw = sw; this.week = week;
        this.year = year; this.raw = raw; this.fwId = fwId;
        this.softwareId = fwId;
    }

    public String getModel() { return modelName(); }

    public String getDisplayName() { return displayName(); }

    public String getSoftware() { return displayId(); }

    public String getDetails() { return describe(); }

    public String getVariantName() { return dmeVariant(); }

    /** A copy of {@code info} with another firmware id. */
    public static DmeInfo withFwId(DmeInfo info, String fwId) {
        return new DmeInfo(info.partNumber, info.hw, info.sw, info.week, info.year, info.raw, fwId);
    }

    public String displayId() {
        String fam = dmeVariant();
        if (fam != null) {                      // MSS54: characters 8-11 and 12-15 of the firmware id
            String s = w.g_2.e0(fwId).toString();
            // The firmware id must have at least 16 characters here, or substring throws.
            return s.substring(8, 12) + " " + s.substring(12, 16);
        }
        String tuneId = Ms41Support.parseTuneId(fwId);   // a tune id in the firmware id
        if (tuneId != null) {
            return w.o.v(w.g_2.e0(fwId).toString(), "unconfirmed", false) ? "MS41" : w.g_2.e0(fwId).toString();
        }
        // Checked after the tune id, so a tune id in the firmware id always takes precedence over
        // a known calibration.
        if (msNumber() != null) return "";            // a known calibration without a tune id in the firmware id
        // Uses characters 2 to 7 of the firmware id, so the id needs at least 8 characters.
        if (DmeDetector.isTuneFileName(fwId)) return "MS42 " + w.g_2.e0(fwId).toString().substring(2, 8).toUpperCase(Locale.US);
        w.d_2 m = partPattern.b(fwId);     // family digits and variant, e.g. MS43
        if (m == null) {                                 // no family digits: the cleaned-up firmware id
            String sw = w.g_2.R(w.g_2.Q(w.g_2.e0(fwId).toString(), "ca"), ".DAT").toUpperCase(Locale.US);
            boolean printable = true;
            // Only characters from space to tilde count as printable; any control or non-ASCII
            // character blanks the whole name.
            for (int i = 0; i < sw.length(); i++) if (sw.charAt(i) < ' ' || sw.charAt(i) > '~') {
                printable = false;
                break;}
            boolean hasAlnum = false;
            for (int i = 0; i < sw.length(); i++) if (Character.isLetterOrDigit(sw.charAt(i))) {
                hasAlnum = true;
                break;}
            // An empty name has no letter or digit, so it also ends up as "".
            if (!printable || !hasAlnum) sw = null;
            return sw != null ? sw : "";      // unusable / binary name: leave blank
        }
        // The pattern reads "430012" as family "43" and variant "0012".
        String num = (String) ((e.g0) m.a()).get(1), suffix = (String) ((e.g0) m.a()).get(2);
        return w.o.A(suffix, "X", true) ? ("MS" + num + "X") : ("MS" + num + suffix);
    }

    /** The tune id parsed from the firmware id, else the name of a known part number, or null. */
    public String msNumber() {
        String name = Ms41Support.parseTuneId(fwId);
        if (name == null && Ms41Support.isKnownId(partNumber)) name = Ms41Support.nameForCalId(partNumber);
        return name;
    }

    /** The MSS54 family read from the firmware id, or null. */
    public String dmeVariant() {
        return TuneFileInspector.mssFamilyFor(fwId);
    }

    /** The DME variant found from the software (the MSS54 family), or null; callers try it before reportedDme. */
    public String detectedDme() {
        return dmeVariant();
    }

    /** The MS41 tune id or known calibration name the identification gives, or null. */
    public String reportedDme() {
        return msNumber();
    }

    /** The DME family, e.g. "MS41", "MSS54" or "MS45.0"; empty when unknown. */
    public String modelName() {
        String v = dmeVariant();
        // Any family other than exactly "MSS54" is reported as MSS54HP.
        if (v != null) return v.equals("MSS54") ? "MSS54" : "MSS54HP";
        // Tested before the MS45 and MS42 checks, so a known tune id or calibration always gives
        // MS41, whatever raw says.
        if (msNumber() != null) return "MS41";  // a known tune id or calibration: MS41
        String md = null;
        if (w.o.A(raw, "MS45", false)) {
            // The firmware id is searched anywhere, ignoring case: "4570" or "457LO" gives MS45.1
            // and is tested first, then "4560" or "456BO" gives MS45.0; neither gives plain MS45.
            md = Pattern.compile("4570|457LO", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(fwId).find() ? "MS45.1"
                    : (Pattern.compile("4560|456BO", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(fwId).find() ? "MS45.0" : "MS45");
        }
        if (md != null) return md;
        // Checked before the family digits, so an MS42 part number wins over a pattern match in
        // the firmware id.
        if (DmeDetector.isTuneFileName(fwId) || DmeDetector.ms42PartNumbers.contains(partNumber)) return "MS42";
        w.d_2 m = partPattern.b(fwId);
        String num = m != null ? (String) ((e.g0) m.a()).get(1) : null;
        // Only the family digits are kept here: "430012" gives "MS43", with no variant.
        if (num != null) return "MS" + num;
        if (Owner.MS43_PART_NUMBERS.contains(partNumber)) return "MS43";
        return "";
    }

    /** One line with the part number and software, plus the build week when known. */
    public String describe() {
        String variant = dmeVariant();
        if (variant != null) {                        // MSS54: part number and firmware id
            return "BMW part " + partNumber + "  ·  software " + w.g_2.e0(fwId).toString();
        }
        String partNo = "";
        if (!w.g_2.M(week)) {
            Integer parsed = w.n_2.s(year);
            int y = parsed != null ? parsed : 0;
            // Two-digit years of 80 and up are 19xx, the rest 20xx: "98" gives 1998, "03" gives
            // 2003; a year that does not parse counts as 0 and gets "20".
            partNo = "  ·  built week " + week + " / " + (y >= 80 ? "19" : "20") + year;
        }
        return "BMW part " + partNumber + "  ·  HW " + hw + "  ·  SW " + sw + partNo;
    }

    /** The display name: the MSS54 family with its car model, else the tune id or family with "DME". */
    public String displayName() {
        String v = dmeVariant();
        if (v != null) {
            String label = v + " (" + TuneFileInspector.carModelFor(v) + ")";
            if (label != null) return label;
        }
        String ms = msNumber();
        // An empty model name leaves plain "DME".
        return ms != null ? (ms + " DME") : (modelName().length() == 0 ? "DME" : (modelName() + " DME"));
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DmeInfo)) return false;
        DmeInfo other = (DmeInfo) o;
        return Objects.equals(partNumber, other.partNumber) && Objects.equals(hw, other.hw)
                && Objects.equals(sw, other.sw) && Objects.equals(week, other.week)
                && Objects.equals(year, other.year) && Objects.equals(raw, other.raw)
                && Objects.equals(fwId, other.fwId);
    }

    @Override
    public final int hashCode() {
        // All seven fields must be non-null to hash, while equals accepts null fields.
        int result = partNumber.hashCode();
        result = result * 31 + hw.hashCode();
        result = result * 31 + sw.hashCode();
        result = result * 31 + week.hashCode();
        result = result * 31 + year.hashCode();
        result = result * 31 + raw.hashCode();
        return result * 31 + fwId.hashCode();
    }

    @Override
    public final String toString() {
        return "DmeInfo(partNumber=" + partNumber + ", hw=" + hw + ", sw=" + sw + ", week=" + week
                + ", year=" + year + ", raw=" + raw + ", fwId=" + fwId + ")";
    }

}
