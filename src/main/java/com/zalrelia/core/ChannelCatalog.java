/*
 * Maps the axes of tables from a definition file onto named engine channels that can be logged,
 * and builds display labels for those axes. describeAxis and findChannelName both locate the axis
 * with findAxis, check its point count with axisDimension, then call resolveChannel.
 * resolveChannel matches the linked table's title against the path segments of the static channels
 * list and falls back to lookupChannel on units text. Entries whose MS43 name is "@load" are
 * refined through classifyLoad, which picks a load variant from the words of the table title. All
 * lists and id holders are built once in the static initializer and are shared by every call.
 */
package com.zalrelia.core;

import app.tasks.FilterPredicate;
import app.tasks.TextHelper;
import app.tasks.ValueTask;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class ChannelCatalog {
    /**
     * findChannelName reads this holder's a() result as the set of names accepted when logging in
     * any mode other than MS43X.
     */
    public static final d.d_2 ms41Ids;
    /**
     * findChannelName reads this holder's a() result as the set of names accepted in MS43X mode.
     */
    public static final d.d_2 ms43Ids;
    /**
     * Ordered catalog searched by resolveChannel, where list order decides between entries whose
     * path prefixes are equally long (the earlier one wins).
     */
    public static final List channels;
    public static final d.d_2 ms40Ids;
    public static final List placeholders;
    public static final List shortNames;

    static {
        // Each entry holds a path, an MS43 name, a name for the other modes, and a description. A
        // null name means the channel cannot be logged in that mode, so findChannelName returns
        // null for it. "@load" marks generic load entries that classifyLoad later narrows. Entries
        // that share a description stay distinct because their paths differ.
        channels = e.o.n0(new ChannelSpec[]{channel("", "", "", "Engine speed"), channel("", "", "", "Engine speed"), channel("", "", "", "Engine speed"), channel("", "", "", "Engine speed"), channel("", null, null, "Engine speed difference"), channel("", null, null, "Engine speed gradient"), channel("", null, null, "Idle speed target"), channel("", null, null, "Engine speed / road speed ratio"), channel("", null, null, "Fan speed"), channel("map", "MAP", null, "Manifold pressure"), channel("ve_map", "MAP", null, "Manifold pressure"), channel("bc_map_req", "MAPREQ", null, "Manifold pressure target"), channel("bc_map_err", null, null, "Boost error"), channel("", "", null, "Atmospheric pressure"), channel("", null, null, "Altitude factor"), channel("", "@load", "", "Load"), channel("", "@load", "", "Load"), channel("", "MAFMES", "", "Load (measured)"), channel("", "MAFIGA", "", "Load (ignition)"), channel("", "MAFTI", "", "Load (injection)"), channel("", "", "", "Load (VANOS)"), channel("", "", "", "Load (throttle model)"), channel("", "", "", "Mass air flow"), channel("", null, null, "Air flow per cylinder"), channel("", null, null, "Substitute load"), channel("", null, null, "Integrated air mass"), channel("", null, null, "Secondary air flow"), channel("", null, null, "MAF sensor voltage"), channel("", "", "", "Coolant temp"), channel("", null, null, "Coolant temp at start"), channel("", null, null, "Coolant temp target"), channel("", null, null, "Coolant temp at engine stop"), channel("", null, null, "Coolant temp difference"), channel("", "TCOEX", null, "Radiator outlet temp"), channel("toil", "TOIL", "", ""), channel("toil_st", null, null, "Oil temp at start"), channel("toil_max", null, null, "Max oil temp"), channel("", "", "", "Intake air temp"), channel("tans", "", "", "Intake air temp"), channel("", null, null, "Intake air temp at start"), channel("", null, null, "Ambient temp"), channel("", null, null, "Exhaust gas temp"), channel("temp", null, null, "Modelled temperature"), channel("tmag", null, null, "Modelled temperature"), channel("", "", "", "Pedal position"), channel("", null, null, "Pedal (cruise control)"), channel("", "", "", "Throttle position"), channel("", null, null, "Throttle position difference"), channel("", null, null, "Throttle target"), channel("", null, null, "Throttle position sum"), channel("", "", "", "Vehicle speed"), channel("", null, null, "Cruise set speed"), channel("", null, null, "Vehicle speed difference"), channel("gear", "GEAR", "", "Gear"), channel("", "", "", "Battery voltage"), channel("", null, null, "Sensor voltage"), channel("", null, null, "O2 sensor voltage"), channel("", "CAMAVIN", "", "VANOS intake position"), channel("", "CAMAVEX", "", "VANOS exhaust position"), channel("", null, null, "Cam position error"), channel("", null, null, "Valve overlap"), channel("", "ISAPWMIS", null, "Idle valve duty"), channel("", "TIAVG", "", "Injection time"), channel("", "TIAVG", "", "Injection time"), channel("", null, null, "Fuel trim adaptation"), channel("", "", null, "Engine torque"), channel("", null, null, "Torque difference"), channel("", null, null, "Torque limit"), channel("", null, null, "Torque target"), channel("", null, null, "Torque (gearbox request)"), channel("", null, null, "Torque (traction control)"), channel("", null, null, "Torque"), channel("", "FFBLEND", null, "Ethanol content"), channel("ff", null, null, "Flex fuel sensor voltage"), channel("", null, null, "Ignition angle difference"), channel("km_ctr", null, null, "Distance counter"), channel("", null, null, "Time"), channel("", null, null, "Time after start"), channel("", null, null, "Engine-off time"), channel("", null, null, "Combustion cycle count"), channel("", null, null, "Combustion cycles"), channel("tst_rec_idx", null, null, "Record index"), channel("idx", null, null, "Index"), channel("", null, null, "Pattern number"), channel("", null, null, "Factor"), channel("", null, null, "Battery charge"), channel("cur", null, null, "Current"), channel("pow", null, null, "Power"), channel("", null, null, "Lambda"), channel("", null, null, "Factor")});
        ms43Ids = new d.d_2(new ValueTask(6));
        ms40Ids = new d.d_2(new ValueTask(7));
        ms41Ids = new d.d_2(new ValueTask(8));
        shortNames = e.o.n0(new String[]{"", "MAP", "MAFMES", "MAFIGA", "MAFTI", "", "", "", "", "", "BOOST", "MAPREQ", "", "", "TOIL", "", "TCOEX", "", "GEAR", "", "CAMAVIN", "CAMAVEX", "TIAVG", "", "ISAPWMIS", "FFBLEND"});
        placeholders = e.o.n0(new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""});
    }

    public static XdfAxis findAxis(GridModel table, String str) {
        // Locale.US keeps the case folding independent of the device's default locale (for
        // example, Turkish dotted and dotless i), so the fixed ids still compare equal.
        Locale locale = Locale.US;
        String lowerCase = str.toLowerCase(locale);
        // One id selects the column axis and another the row axis. Any other id gives null, which
        // callers treat as "no axis".
        if (lowerCase.equals("")) {
            return table.xAxis;
        }
        if (lowerCase.equals("")) {
            return table.yAxis;
        }
        return null;
    }

    /**
     * Returns the column count for the column-axis id. Any other id, including an unknown one,
     * falls through to the row count.
     */
    public static int axisDimension(GridModel table, String axisId) {
        Locale locale = Locale.US;
        String lowerCase = axisId.toLowerCase(locale);
        if (lowerCase.equals("")) {
            return table.colCount();
        }
        return table.rowCount();
    }

    /**
     * Returns a channel's description whenever resolveChannel finds one, even for a single-point
     * axis. Only unresolved axes need more than one point before they get a built label. An
     * unknown axis, or an unresolved axis with one point, gives an empty result.
     */
    public static String describeAxis(XdfFile definitions, GridModel table, String axisId) {
        String str;
        XdfAxis findAxis = findAxis(table, axisId);
        if (findAxis != null) {
            ChannelSpec resolveChannel = resolveChannel(definitions, findAxis);
            if (resolveChannel != null) {
                // "@load" entries are generic, so the table title decides which load variant is
                // described.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(resolveChannel.ms43Name, "@load")) {
                    return resolveChannel.description;
                }
                // classifyLoad returns a pair whose second value is the description and whose
                // first value is the channel name.
                return (String) classifyLoad(table.title).b;
            }
            if (axisDimension(table, axisId) > 1) {
                Number num = findAxis.linkId;
                str = null;
                if (num != null) {
                    // The axis's link id points at another table in the same definition file, and
                    // that table's title becomes the label.
                    GridModel tableAt = definitions.tableAt(num.intValue());
                    if (tableAt != null) {
                        str = tableAt.title;
                    }
                }
                String obj = w.g_2.e0(findAxis.units).toString();
                if (str != null && obj.length() > 0) {
                    // For example, a linked title "Boost target" with units "kPa" gives "Boost
                    // target (kPa)".
                    return TextHelper.concatFour(str, " (", obj, ")");
                } else if (str != null) {
                    return str;
                } else {
                    // Units that are not purely numeric serve as the label
                    if (obj.length() > 0) {
                        int length = obj.length();
                        for (int i = 0; i < length; i++) {
                            if (!Character.isDigit(obj.charAt(i))) {
                                return obj;
                            }
                        }
                    }
                    // Units made only of digits, or no units at all, carry no meaning, so a
                    // generic label is used. For example, "16" gives "Index", while "rpm" is
                    // returned as is.
                    return "Index";
                }
            }
        }
        return "";
    }

    /**
     * Returns the channel name to log for a multi-point axis, or null if the axis is missing,
     * single-point, unresolved, unnamed in this mode, or not in the mode's id set.
     */
    public static String findChannelName(XdfFile definitions, GridModel table, String axisId, Ds2Logger$Mode mode) {
        XdfAxis findAxis = findAxis(table, axisId);
        if (findAxis != null && axisDimension(table, axisId) > 1) {
            ChannelSpec resolveChannel = resolveChannel(definitions, findAxis);
            if (resolveChannel != null) {
                String str = resolveChannel.ms43Name;
                // MS43X uses the MS43 name and narrows "@load" through classifyLoad's first value.
                // Every other mode uses otherName, which may be null.
                if (mode == Ds2Logger$Mode.MS43X) {
                    if (kotlin.jvm.internal.Intrinsics.areEqual(str, "@load")) {
                        str = (String) classifyLoad(table.title).a;
                    }
                } else {
                    str = resolveChannel.otherName;
                }
                if (str != null) {
                    // Only MS43X uses ms43Ids, and all other modes check against ms41Ids.
                    Set set = mode == Ds2Logger$Mode.MS43X ? (Set) ms43Ids.a() : (Set) ms41Ids.a();
                    if (set.contains(str)) {
                        return str;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stops at the first item for which the predicate yields true. An empty list gives false
     * without calling the predicate.
     */
    public static final boolean anyMatch(ArrayList list, p.l_2 predicate) {
        if (!list.isEmpty()) {
            int size = list.size();
            int i = 0;
            while (i < size) {
                Object item = list.get(i);
                i++;
                if ((Boolean) predicate.b(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a (channel name, description) pair. The rules are checked in a fixed order and the
     * first match wins. A title whose words satisfy both the ignition and injection predicates is
     * therefore classed as ignition.
     */
    public static d.b_2 classifyLoad(String str) {
        Locale locale = Locale.US;
        String lowerCase = str.toLowerCase(locale);
        int K = w.g_2.K(lowerCase, "__", 0, false, 6);
        // K only cuts the title when it is positive, so a title whose separator sits at position 0
        // is kept whole.
        if (K > 0) {
            lowerCase = lowerCase.substring(0, K);
        }
        Iterable U = w.g_2.U(lowerCase, new char[]{}, 6);
        ArrayList arrayList = new ArrayList();
        for (Object obj : U) {
            // Empty segments, which appear between adjacent separators, are dropped so they cannot
            // satisfy a predicate.
            if (((String) obj).length() > 0) {
                arrayList.add(obj);
            }
        }
        if (anyMatch(arrayList, new FilterPredicate(14))) {
            return new d.b_2("MAFIGA", "Load (ignition)");
        }
        if (anyMatch(arrayList, new FilterPredicate(15))) {
            return new d.b_2("MAFTI", "Load (injection)");
        }
        if (anyMatch(arrayList, new FilterPredicate(16))) {
            return new d.b_2("", "Load (VANOS)");
        }
        // If any word passes this test, or the whole title passes the w.o.A test at the next step,
        // the load counts as modelled from the throttle rather than measured.
        boolean hasMatch = false;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            String part = (String) arrayList.get(i);
            if (w.o.A(part, "", false) || part.equals("")) {
                hasMatch = true;
                break;
            }
        }
        if (!hasMatch && !w.g_2.B(lowerCase, "", false)) {
            return new d.b_2("MAFMES", "Load (measured)");
        }
        return new d.b_2("", "Load (throttle model)");
    }

    /**
     * Splits the path with the same call that resolveChannel applies to table titles, so pathParts
     * and title segments compare like for like.
     */
    public static ChannelSpec channel(String path, String ms43Name, String otherName, String description) {
        return new ChannelSpec(w.g_2.U(path, new char[]{}, 6), ms43Name, otherName, description);
    }

    /**
     * Fallback that matches units text against a few fixed names after case folding with
     * Locale.US. The first matching check wins. Each call builds a new ChannelSpec that mirrors
     * the corresponding catalog entry, and null is returned when nothing matches.
     */
    public static ChannelSpec lookupChannel(String str) {
        String trimmed = w.g_2.e0(str).toString();
        Locale locale = Locale.US;
        String lowerCase2 = trimmed.toLowerCase(locale);
        // Input that is empty, or that passes the w.o.A check, skips all the tests and yields
        // null.
        if (lowerCase2.length() != 0 && !w.g_2.B(lowerCase2, "", false)) {
            if (lowerCase2.equals("")) {
                return channel("", "", "", "Engine speed");
            }
            if (lowerCase2.equals("")) {
                return channel("map", "MAP", null, "Manifold pressure");
            }
            if (lowerCase2.equals("")) {
                return channel("", "", "", "Mass air flow");
            }
            // Unlike its neighbours, this test uses w.o.A instead of equals, so more than one
            // exact units text can map to the generic "@load" entry.
            if (w.o.A(lowerCase2, "", false)) {
                return channel("", "@load", "", "Load");
            }
            if (lowerCase2.equals("")) {
                return channel("", "", "", "Pedal position");
            }
            if (lowerCase2.equals("")) {
                return channel("", "", "", "Throttle position");
            }
            if (lowerCase2.equals("")) {
                return channel("", "", "", "Vehicle speed");
            }
        }
        return null;
    }

    /**
     * Identifies the channel behind an axis. The title of the axis's linked table is matched
     * first, then the axis units or the table units through lookupChannel. Null is returned if
     * both routes fail.
     */
    public static ChannelSpec resolveChannel(XdfFile definitions, XdfAxis xdfAxis) {
        GridModel tableAt;
        Number linkId = xdfAxis.linkId;
        String units = xdfAxis.units;
        if (linkId != null) {
            tableAt = definitions.tableAt(linkId.intValue());
        } else {
            tableAt = null;
        }
        if (tableAt != null) {
            String obj = w.g_2.e0(tableAt.title).toString();
            Locale locale = Locale.US;
            String str2 = obj.toLowerCase(locale);
            // At most one of the two w.g_2.Q rewrites is applied, and the first test takes
            // priority.
            if (w.o.A(str2, "", false)) {
                str2 = w.g_2.Q(str2, "");
            } else if (w.o.A(str2, "", false)) {
                str2 = w.g_2.Q(str2, "");
            }
            int K = w.g_2.K(str2, "__", 0, false, 6);
            if (K > 0) {
                str2 = str2.substring(0, K);
            }
            Iterable U = w.g_2.U(str2, new char[]{}, 6);
            // Keep the name segments that are not purely numeric
            ArrayList arrayList = new ArrayList();
            for (Object obj2 : U) {
                String segment = (String) obj2;
                if (segment.length() > 0) {
                    int length = segment.length();
                    for (int i = 0; i < length; i++) {
                        if (!Character.isDigit(segment.charAt(i))) {
                            arrayList.add(obj2);
                            break;
                        }
                    }
                }
            }
            Object best = null;
            ArrayList arrayList2 = new ArrayList();
            Iterator it = channels.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                List list = ((ChannelSpec) next).pathParts;
                // A channel matches when its whole path equals the first segments of the title.
                // The size check keeps subList in range for paths longer than the title.
                if (list.size() <= arrayList.size() && kotlin.jvm.internal.Intrinsics.areEqual(arrayList.subList(0, list.size()), list)) {
                    arrayList2.add(next);
                }
            }
            // The channel with the longest matching path prefix wins
            Iterator it2 = arrayList2.iterator();
            if (it2.hasNext()) {
                best = it2.next();
                // The strict < keeps the earliest of equally long matches. For title segments [a,
                // b, c], catalog paths [a] and [a, b] both match, and [a, b] is chosen because its
                // length 2 beats 1.
                if (it2.hasNext()) {
                    int size = ((ChannelSpec) best).pathParts.size();
                    do {
                        Object next3 = it2.next();
                        int size2 = ((ChannelSpec) next3).pathParts.size();
                        if (size < size2) {
                            best = next3;
                            size = size2;
                        }
                    } while (it2.hasNext());
                }
            }
            ChannelSpec channelSpec = (ChannelSpec) best;
            if (channelSpec != null) {
                return channelSpec;
            }
            // When the linked title matches no catalog path, the axis units are used unless
            // w.g_2.M flags them, in which case the linked table's units are used.
            return lookupChannel(w.g_2.M(units) ? tableAt.units : units);
        }
        return lookupChannel(units);
    }
}
