/*
 * Static catalogue of the supported engine control units, each built with its readiness levels and
 * known software, plus two lookups. findSoftware resolves a software id against one Dme's software
 * list. flashBlockReason uses that lookup to decide whether a flash may go ahead, returning null
 * to allow it or a message explaining the refusal. All entries are created once in the static
 * initializer, and flashBlockReason compares its argument against the ms41 and mss54 fields to
 * choose beta-specific messages.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The DMEs the app knows about, with their readiness levels.
 */
public final class DmeRegistry {
    /**
     * Every catalogued Dme, built at the end of the static block from a seven-slot array; it is
     * the only place the MSS54HP entry is held.
     */
    public final static List<Dme> allDmes;
	/**
	 * The named entries are assigned in the static block; ms41 and mss54 are also used by
	 * flashBlockReason for its beta messages.
	 */
	public final static Dme ms43;
	public final static Dme ms42;
	public final static Dme ms451;
	public final static Dme ms450;
	public final static Dme ms41;
    public final static Dme mss54;

static {
    // Each entry takes three descriptive strings, six DmeSupport$Level values, a list of
    // SoftwareInfo and a closing text; MS43 sets all six levels to READY and passes an empty
    // closing text.
    ms43 = new Dme("MS43", "Siemens MS43", "M54 2.2 / 2.5 / 3.0: E46 330i/Ci, 325i, E39 530i, E83 X3, E85 Z4 (2000-2006)", DmeSupport$Level.READY, DmeSupport$Level.READY, DmeSupport$Level.READY, DmeSupport$Level.READY, DmeSupport$Level.READY, DmeSupport$Level.READY, e.o.n0(new SoftwareInfo[]{new SoftwareInfo("430069", "430069 (latest stock)", true, DmeSupport$Level.READY, null, null, null, 112), new SoftwareInfo("43X001", "MS43X001 (custom firmware)", true, DmeSupport$Level.READY, null, null, null, 112), new SoftwareInfo("430056", "430056 (most common stock)", true, DmeSupport$Level.READY, null, null, null, 112), new SoftwareInfo("430066", "430066", true, DmeSupport$Level.BETA, "Maps work. Tune-only flashing works. Full flashing is in testing.", null, DmeSupport$Level.READY, 32), new SoftwareInfo("430064", "430064", true, DmeSupport$Level.BETA, "Maps work. Tune-only flashing works. Full flashing is in testing.", null, DmeSupport$Level.READY, 32), new SoftwareInfo("430055", "430055", true, DmeSupport$Level.BETA, "Maps work. Flashing is in testing.", null, null, 96), new SoftwareInfo("430037", "430037", true, DmeSupport$Level.BETA, "Maps work. Tune-only flashing works. Full flashing is in testing.", null, DmeSupport$Level.READY, 32), new SoftwareInfo("430065", "430065", false, DmeSupport$Level.BETA, "No built-in maps. Tune-only flashing of a stock file or backup works. Full flashing is in testing.", null, DmeSupport$Level.READY, 32)}), "");
    ms42 = new Dme("MS42", "Siemens MS42", "M52TU 2.0 / 2.5 / 2.8: E46 320i/323i/328i, E39 520i/523i/528i, E38 728i, Z3 2.0/2.3/2.8 (1998-2001)", DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, e.o.n0(new SoftwareInfo[]{new SoftwareInfo("0110C6", "0110C6 (latest stock)", true, DmeSupport$Level.BETA, null, null, null, 112), new SoftwareInfo("0110CA", "0110CA", true, DmeSupport$Level.SOON, "Maps work. Flashing it isn't built yet.", null, null, 96)}), "Drive-by-cable sibling of the MS43. Reading, maps and live data work. Flashing is still being tested.");
    ms451 = new Dme("MS45.1", "Siemens MS45.1", "M54 2.5 / 3.0, US cars: late E46 325i/Ci/xi and 330i/Ci/xi (ZHP), E60 525i/530i, E83 X3 2.5i/3.0i, E85 Z4 2.5i/3.0i (2004-2006)", DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, e.o.n0(new SoftwareInfo[]{new SoftwareInfo("457LO02S", "457LO02S (E46, X3, Z4)", true, DmeSupport$Level.BETA, null, CloseUtils.singleList("4570LO"), null, 80), new SoftwareInfo("457LN00S", "457LN00S (US E60)", true, DmeSupport$Level.BETA, "206 of the most used maps and settings (most of the tuning modules; a few aren't available on this software), checked on 7 stock E60 tunes.", CloseUtils.singleList("4570LN"), null, 64)}), "Reading, maps and live data work. Flashing is still being tested.");
    ms450 = new Dme("MS45.0", "Siemens MS45.0", "M54 2.2 / 2.5 / 3.0, outside the US: E60 520i/525i/530i, E83 X3 2.5i/3.0i, E85 Z4 2.2i/2.5i/3.0i (2003-2006)", DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, e.o.n0(new SoftwareInfo[]{new SoftwareInfo("456BO02S", "456BO02S (X3, Z4)", true, DmeSupport$Level.BETA, null, CloseUtils.singleList("4560BO"), null, 80), new SoftwareInfo("456BN00S", "456BN00S (E60)", true, DmeSupport$Level.BETA, "Maps from the E60 520i MS45 project, checked on stock 520i, 525i and 530i tunes.", CloseUtils.singleList("4560BN"), null, 64)}), "Same as MS45.1 for VaneWorks. The E60 cars use the faster BMW-FAST line.");
    // MS41 and MSS54 (next line) set the fourth and sixth levels to SOON and the rest to BETA.
    // Four of MS41's five software entries use the shorter seven-argument SoftwareInfo
    // constructor.
    ms41 = new Dme("MS41", "Siemens MS41", "M52 2.0 / 2.5 / 2.8, S52: E36 328i / M3, E39 528i, Z3 2.8 / M (1995-1999)", DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.SOON, DmeSupport$Level.BETA, DmeSupport$Level.SOON, e.o.n0(new SoftwareInfo[]{new SoftwareInfo("0960", "1437806 / 1440176 (MS41.1: US M52, 323ti)", true, DmeSupport$Level.SOON, "683 maps and settings, each checked on 10 BMW factory tunes. Tune-only flashing is in beta.", e.o.n0(new String[]{"1437806", "1440176"}), DmeSupport$Level.BETA), new SoftwareInfo("0641", "1429861 (MS41.0)", true, DmeSupport$Level.SOON, "All 855 maps and settings of the MS4X definition. Tune-only flashing is in beta.", CloseUtils.singleList("1429861"), DmeSupport$Level.BETA), new SoftwareInfo("0985", "1437804 (MS41.1)", true, DmeSupport$Level.SOON, "698 maps and settings, checked on 2 BMW factory tunes. No top speed setting. Tune-only flashing is in beta.", CloseUtils.singleList("1437804"), DmeSupport$Level.BETA), new SoftwareInfo("0643", "7505858 (MS41.0)", true, DmeSupport$Level.SOON, "849 maps and settings, checked on 1 BMW factory tune. Tune-only flashing is in beta.", CloseUtils.singleList("7505858"), DmeSupport$Level.BETA), new SoftwareInfo("0912", "1406464 (MS41.2: US S52)", false, DmeSupport$Level.SOON, "No built-in maps (the S52 tune is laid out too differently to check them), so it can't be flashed.", CloseUtils.singleList("1406464"), null, 64)}), "Reading the tune off the car (full 256K or the 24K tune), with the checksums checked. Built-in maps and tuning modules for most MS41.0 and MS41.1 software: edit and save a tune (checksums fixed on save). Tune-only flashing is in beta (beta keys only): it needs a full read of the car first and a jumper on the 20-pin plug. The early MS41.0 that can't be flashed is recognised, but not read off the car yet.");
    mss54 = new Dme("MSS54", "Siemens MSS54", "S54 3.2: E46 M3, Z3 M (2000-2006)", DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.BETA, DmeSupport$Level.SOON, DmeSupport$Level.BETA, DmeSupport$Level.SOON, e.o.n0(new SoftwareInfo[]{new SoftwareInfo("2801", "2801 (latest US M3 + Z3 M)", true, DmeSupport$Level.SOON, "Maps, tuning modules and saving work. Tune-only flashing is in beta and untested on a real M3.", null, DmeSupport$Level.BETA, 32), new SoftwareInfo("2101", "2101 (latest Europe M3 + Z3 M)", true, DmeSupport$Level.SOON, "Maps, tuning modules and saving work. Tune-only flashing is in beta and untested on a real M3.", null, DmeSupport$Level.BETA, 32), new SoftwareInfo("2601", "2601 (US M3 SMG)", true, DmeSupport$Level.SOON, "Maps, tuning modules and saving work. Tune-only flashing is in beta and untested on a real M3.", null, DmeSupport$Level.BETA, 32), new SoftwareInfo("1501", "1501", true, DmeSupport$Level.SOON, "Maps, tuning modules and saving work. Tune-only flashing is in beta and untested on a real M3.", null, DmeSupport$Level.BETA, 32)}), "Reading the tune off the car (full 512K or the 32K tune) with all checksums checked, maps, tuning modules, and saving with the checksums fixed. Tune-only flashing is in beta (beta keys only) and has never been tried on a real M3. 0701 has no maps.");
    Dme[] dmes = new Dme[7];
    dmes[0] = ms43;
	dmes[1] = ms42;
	dmes[2] = ms451;
	dmes[3] = ms450;
	dmes[4] = mss54;
    // MSS54HP is built inline with SOON at all six levels and e.z.a as its software, so it has no
    // field of its own and can only be reached through allDmes.
    dmes[5] = new Dme("MSS54HP", "Siemens MSS54HP / CSL", "S54 3.2: later E46 M3, Z4 M, E46 M3 CSL", DmeSupport$Level.SOON, DmeSupport$Level.SOON, DmeSupport$Level.SOON, DmeSupport$Level.SOON, DmeSupport$Level.SOON, DmeSupport$Level.SOON, e.z.a, "VaneWorks recognises it and keeps it safe. Reading comes after the MSS54.");
    dmes[6] = ms41;
    allDmes = e.o.n0(dmes);
}

	/**
	 * Accessors for two named entries; they return the same shared instances as the fields.
	 */
	public final static Dme ms42Dme() {
        return ms42;
	}

	public final static Dme ms43Dme() {
        return ms43;
	}

    /**
     * Finds the first entry in the software list whose id, or any of its also ids, matches
     * softwareId after w.g_2.e0 is applied to the input and both sides are upper-cased. Returns
     * null for a null softwareId or when nothing matches. Entries are tried in list order, so if
     * two share an id the earlier one wins.
     */
    public final static SoftwareInfo findSoftware(Dme gaugeRange, String softwareId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(gaugeRange, "dme");
        if (softwareId != null) {
            String trimmed = w.g_2.e0(softwareId).toString();
            if (trimmed != null) {
                // Locale.ROOT keeps the case mapping fixed whatever the device language, so ids
                // containing 'i' upper-case the same everywhere.
                String wanted = trimmed.toUpperCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(wanted, "toUpperCase(...)");
                Iterator<SoftwareInfo> it = gaugeRange.software.iterator();
                while (it.hasNext()) {
                    SoftwareInfo next = it.next();
                    // The software's own id plus its alternative ids
                    ArrayList<String> candidates = e.q_2.S0(CloseUtils.singleList(next.id), next.also);
                    if (!candidates.isEmpty()) {
                        Iterator<String> candidateIt = candidates.iterator();
                        while (candidateIt.hasNext()) {
                            String upperCase = candidateIt.next().toUpperCase(Locale.ROOT);
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                            // w.g_2.B receives both strings already upper-cased, and the first
                            // candidate it accepts ends the whole search.
                            if (w.g_2.B(wanted, upperCase, false)) {
                                return next;
                            }
                        }
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Decides whether a flash may go ahead: null means allowed, and any other result is the text
     * telling the user why nothing was written. Checks run in a fixed order and the first that
     * applies wins: DME not built, software not built, unknown software, then readiness or beta
     * access, then DME-specific and generic beta messages. betaUnlocked can't override the first
     * three checks.
     */
    public static String flashBlockReason(Dme dme, String swId, boolean betaUnlocked, boolean tuneOnly) {
        DmeSupport$Level highest;
        DmeSupport$Level softwareLevel;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dme, "dme");
        String str = dme.label;
        SoftwareInfo software = findSoftware(dme, swId);
        DmeSupport$Level dmeLevel = dme.readiness;
        // The level that matters depends on the requested mode: the software's tuneOnly level for
        // a partial flash and its flash level otherwise. It is null when the id wasn't found.
        if (tuneOnly) {
            softwareLevel = software != null ? software.tuneOnly : null;
        } else if (software != null) {
            softwareLevel = software.flash;
        } else {
            softwareLevel = null;
        }
        // Pick the non-null level with the highest ordinal
        Iterator<DmeSupport$Level> it = e.r_2.p0(new DmeSupport$Level[]{dmeLevel, softwareLevel}).iterator();
        if (!it.hasNext()) {
            highest = null;
        } else {
            highest = it.next();
            if (it.hasNext()) {
                int highestOrdinal = highest.ordinal();
                do {
                    DmeSupport$Level candidate = it.next();
                    int ordinal = candidate.ordinal();
                    if (highestOrdinal < ordinal) {
                        highest = candidate;
                        highestOrdinal = ordinal;
                    }
                } while (it.hasNext());
            }
        }
        // effectiveLevel falls back to dmeLevel when the search above produced nothing; it is used
        // only in the allow check further down.
        DmeSupport$Level effectiveLevel = highest != null ? highest : dmeLevel;
        // A SOON DME blocks flashing before the software is even considered, with or without beta
        // access.
        if (dmeLevel == DmeSupport$Level.SOON) {
            return str + " flashing is still being built. Nothing was written.";
        }
        DmeSupport$Level chosenLevel = null;
        if (tuneOnly) {
            chosenLevel = software != null ? software.tuneOnly : null;
        } else if (software != null) {
            chosenLevel = software.flash;
        }
        // checkNotNull can't fail here, because chosenLevel is non-null only when software was
        // found.
        if (chosenLevel == DmeSupport$Level.SOON) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(software);
            return b.f_2.C(str, " ", software.id, " can't be flashed yet: VaneWorks only has maps for it. Nothing was written.");
        }
        // An id that the DME's list doesn't know is refused; a DME with an empty list skips this
        // check and is judged on levels alone.
        if (software == null && (!dme.software.isEmpty())) {
            if (swId != null) {
                swId = w.g_2.e0(swId).toString();
            } else {
                swId = null;
            }
            if (swId == null) {
                swId = "";
            }
            // Example: a null swId becomes "" and then "(unknown)", giving "<label> software
            // (unknown) isn't supported for flashing yet."
            if (swId.length() == 0) {
                swId = "(unknown)";
            }
            return str + " software " + swId + " isn't supported for flashing yet.";
        }
        // Once past the checks above, a beta key allows any level, and a READY effective level
        // allows the flash even without one.
        if (effectiveLevel == DmeSupport$Level.READY || betaUnlocked) {
            return null;
        }
        // Dme.equals picks out ms41 and mss54 for their own beta messages by comparing against the
        // registry's shared entries.
        if (dme.equals(ms41)) {
            return "MS41 flashing is in beta and needs a key with beta access. Nothing was written.";
        }
        if (dme.equals(mss54)) {
            return "M3 flashing is in beta and needs a key with beta access. Nothing was written.";
        }
        // The generic refusal covers tune-only requests, software whose tuneOnly level isn't
        // READY, and non-READY DMEs. When none of those hold, only full flashing is held back and
        // the user is pointed to Partial.
        if (tuneOnly || !((software != null ? software.tuneOnly : null) == DmeSupport$Level.READY) || dmeLevel != DmeSupport$Level.READY) {
            // The id is appended after a space when the software is known, for example " 430066",
            // and left off otherwise.
            if (software == null || (swId = b.f_2.A(" ", software.id)) == null) {
                swId = "";
            }
            return b.f_2.B(str, swId, " is in early development with minimal testing, so flashing it is turned off for now. Reading, maps and live data work. We're not going to let anything risk your car while it's still being tested.");
        }
        // Reaching this line means the software was found with a READY tuneOnly level, so software
        // is non-null here.
        return b.f_2.o("Full flashing (program + tune) of ", str, " ", software.id, " is still being tested, so it's turned off for now. Tune-only flashing works: pick Partial.");
    }
}
