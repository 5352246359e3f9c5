/*
 * Decides which DME family a connected unit belongs to, and blocks a tune write when the unit
 * doesn't match the file. detectDme reads short ASCII fields at fixed addresses through one
 * DmeReader and collects MS43 and MS42 evidence into two ordered sets; signs of both families give
 * an unconfirmed conflict verdict. With no raw signs it tries an MSS54 probe, then an MS41 probe,
 * and last falls back on the supplied part number. checkBeforeWrite runs a dedicated MS41 check
 * when a flash plan is given. Otherwise it refuses read-only families and compares detectDme's
 * verdict with the file's family, throwing FlashException on every refusal.
 */
package com.zalrelia.core;

import callbacks.ResultCallback;
import collections.Collections2;
import collections.Sets;
import com.zalrelia.pages.LogForwardingFunction;
import app.tasks.FlashHelpers;
import app.tasks.TextHelper;
import kotlin.jvm.internal.Intrinsics;
import runtime.FlagHolder;
import runtime.Ref;
import text.Strings;
import text.StringsKt;
import tuples.Pair;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

public final class DmeDetector {
    /**
     * Part numbers that name the MS42 family only when every memory read fails or the software ID
     * area reads blank; they are matched after trimming.
     */
    public static final Set ms42PartNumbers = Sets.of(new String[]{"1430268", "1430844", "7500255", "7505859", "7526753"});

    // MS42 software ID (`ca0110XX.DAT`) and MS42 program number (`0110XX`).
    public static final Ref tuneFileNamePattern = new Ref("ca0110[0-9A-Za-z]{2}\\.DAT");
    public static final Ref programNumberPattern = new Ref("0110[0-9A-Z]{2}");

    /**
     * Null-safe. Whitespace around the read bytes is trimmed before the pattern is applied, so it
     * doesn't stop a match.
     */
    public static boolean isTuneFileName(String s) {
        return s != null && tuneFileNamePattern.matches(Strings.trim(s).toString());
    }

    /**
     * True only when the trimmed text starts with exactly "ca43" and FlashHelpers can pull a part
     * number out of it; null gives false.
     */
    public static boolean isMs43SoftwareId(String s) {
        return s != null && StringsKt.startsWith(Strings.trim(s).toString(), "ca43", false) && FlashHelpers.extractPartNumber(s) != null;
    }

    public static Verdict detectDme(Link link, String partNumber, p.l_2 log) {
        Intrinsics.checkNotNullParameter(link, "link");
        // This one reader serves every raw read below. readAscii sets readableAtOffsets.found the
        // first time any of those reads returns bytes, which later separates "all reads refused"
        // from "read but unrecognised".
        DmeReader dmeReader = new DmeReader(link, null, log, 2);
        FlagHolder readableAtOffsets = new FlagHolder();
        LinkedHashSet signsOfMs43 = new LinkedHashSet<>();
        LinkedHashSet signsOfMs42 = new LinkedHashSet<>();

        // The ID at the MS43 offset (reported as 0x70040) is checked first, because an MS43 ID
        // there settles the family unless a boot tag contradicts it.
        String softwareIdMs43 = readAscii(dmeReader, readableAtOffsets, FlashProfile.ms43Layout.totalSize + 0x40, 12);
        if (isMs43SoftwareId(softwareIdMs43)) {
            signsOfMs43.add("software ID " + Strings.trim(softwareIdMs43).toString() + " at 0x70040");
            // The boot tag normally sits at 0x83F94. Only when that read returns nothing is 0x3F94
            // tried, and from there only an "MS42" value is kept, so this fallback can add a
            // conflicting sign but never a confirming one.
            String bootTag = readAscii(dmeReader, readableAtOffsets, 0x83F94, 4);
            if (bootTag == null) {
                String altBoot = readAscii(dmeReader, readableAtOffsets, 0x3F94, 4);
                bootTag = altBoot != null && altBoot.equals("MS42") ? altBoot : null;
            }
            addBootTagSignal(signsOfMs43, signsOfMs42, bootTag);
            // Any MS42 sign here, for example boot tag "MS42", turns the MS43 ID into a conflict
            // instead of a verdict.
            if (!signsOfMs42.isEmpty()) {
                return conflictingDme(signsOfMs43, signsOfMs42);
            }
            // Confirmed MS43, with the part number taken from the software ID itself.
            return new Verdict(DmeFamily.MS43, true, Collections2.join(signsOfMs43, null, null, null, null, 63), null, null, FlashHelpers.extractPartNumber(softwareIdMs43), 56);
        }
        // An MS42-style file name found at the MS43 offset still counts as MS42 evidence.
        if (isTuneFileName(softwareIdMs43)) {
            signsOfMs42.add("MS42 software ID " + Strings.trim(softwareIdMs43).toString() + " at 0x70040");
        }
        // From here both IDs are tested against both families, so an ID at the other family's
        // offset still lands in the right set.
        String softwareIdMs42 = readAscii(dmeReader, readableAtOffsets, FlashProfile.ms42Layout.totalSize + 0x40, 12);
        if (isTuneFileName(softwareIdMs42)) {
            signsOfMs42.add("software ID " + Strings.trim(softwareIdMs42).toString() + " at 0x48040");
        }
        if (isMs43SoftwareId(softwareIdMs42)) {
            signsOfMs43.add("MS43 software ID " + Strings.trim(softwareIdMs42).toString() + " at 0x48040");
        }
        addBootTagSignal(signsOfMs43, signsOfMs42, readAscii(dmeReader, readableAtOffsets, 0x3F94, 4));
        // The six ASCII bytes at 0x50036 count only if they fit the 0110XX program number pattern.
        String programNumberAtTuneStart = readAscii(dmeReader, readableAtOffsets, 0x50036, 6);
        if (programNumberAtTuneStart != null && programNumberPattern.matches(programNumberAtTuneStart)) {
            signsOfMs42.add("MS42 program number " + programNumberAtTuneStart + " at 0x50036");
        }
        // Skipped when only the 0x48040 ID reads as MS42.
        if (!isTuneFileName(softwareIdMs42) || isTuneFileName(softwareIdMs43)) {
            addBootTagSignal(signsOfMs43, signsOfMs42, readAscii(dmeReader, readableAtOffsets, 0x83F94, 4));
        }

        // Both sets non-empty gives a conflict; exactly one non-empty set gives a confirmed
        // verdict for that family.
        if (!signsOfMs43.isEmpty() && !signsOfMs42.isEmpty()) {
            return conflictingDme(signsOfMs43, signsOfMs42);
        }
        if (!signsOfMs43.isEmpty()) {
            return new Verdict(DmeFamily.MS43, true, Collections2.join(signsOfMs43, null, null, null, null, 63), null, null, null, 120);
        }
        if (!signsOfMs42.isEmpty()) {
            DmeFamily dmeFamily = DmeFamily.MS42;
            String join = Collections2.join(signsOfMs42, null, null, null, null, 63);
            String str;
            // The MS42 part number comes only from the 0x48040 ID, and only when that ID has the
            // tune file name form. An MS42 verdict reached through the boot tag or program number
            // alone carries none.
            String id = softwareIdMs42;
            if (id != null) {
                if (!isTuneFileName(id)) {
                    id = null;
                }
                String altId2 = id;
                if (altId2 != null) {
                    str = FlashHelpers.extractPartNumber(altId2);
                } else {
                    str = null;
                }
            } else {
                str = null;
            }
            return new Verdict(dmeFamily, true, join, null, null, str, 56);
        }
        // No raw-memory signs: try the MSS54 probe, then the MS41 probe.
        LiveDetection liveIdentity;
        try {
            // The MSS54 probe uses a separate reader over a GuardedLink. Any exception counts as
            // no answer, so the MS41 probe still runs.
            liveIdentity = TuneUtil.readMss54Identity(new DmeReader(new GuardedLink(link, log), null, log, 2), log);
        } catch (Exception e) {
            liveIdentity = null;
        }

        if (liveIdentity != null) {
            // When the boot agrees, type "MSS54" maps to MSS54 and any other type maps to MSS54HP.
            // Otherwise the family stays UNKNOWN, but the probe's evidence and identity are kept
            // for the caller's message.
            return liveIdentity.bootAgrees ? new Verdict(liveIdentity.type.equals("MSS54") ? DmeFamily.MSS54 : DmeFamily.MSS54HP, true, liveIdentity.evidence, liveIdentity, null, null, 104) : new Verdict(DmeFamily.UNKNOWN, false, liveIdentity.evidence, liveIdentity, null, null, 104);
        }
        Ms41Identity liveMs41 = null;
        try {
            // Same pattern with a ReadOnlyGate and the MS41 layout; a thrown exception leaves
            // liveMs41 null.
            liveMs41 = Ms41Support.probeTune(new DmeReader(new ReadOnlyGate(link, log), FlashProfile.ms41Layout, log), log);
        } catch (Exception e) {
        }

        if (liveMs41 != null) {
            // Only a descriptor that AGREES confirms MS41. Other descriptors still return the
            // identity, so checkBeforeWrite can report an MS41 tune.
            return liveMs41.descriptor == Ms41.Descriptor.AGREES ? new Verdict(DmeFamily.MS41, true, liveMs41.evidence, null, liveMs41, null, 88) : new Verdict(DmeFamily.UNKNOWN, false, liveMs41.evidence, null, liveMs41, null, 88);
        }
        // Null becomes an empty string, so the set lookups below always get a non-null key.
        String knownPartNumber = partNumber != null ? Strings.trim(partNumber).toString() : null;
        if (knownPartNumber == null) {
            knownPartNumber = "";
        }
        // Every read refused: only a known part number can name the family.
        if (!readableAtOffsets.found) {
            // readableAtOffsets tracks only the raw reads above. The two probes use their own
            // readers and never set it.
            if (Owner.ecuIds.contains(knownPartNumber)) {
                return new Verdict(DmeFamily.MS43, true, TextHelper.appendTwoStrings("MS43 part number ", knownPartNumber, " (the DME refused every memory read)"), null, null, null, 120);
            }
            if (ms42PartNumbers.contains(knownPartNumber)) {
                return new Verdict(DmeFamily.MS42, true, TextHelper.appendTwoStrings("MS42 part number ", knownPartNumber, " (the DME refused every memory read)"), null, null, null, 120);
            }
            return new Verdict(DmeFamily.UNKNOWN, false, "the DME didn't hand over its software ID, boot tag or program number", null, null, null, 120);
        }
        // A known part number whose software ID area reads all 0xFF.
        if (Owner.ecuIds.contains(knownPartNumber) && softwareIdMs43 != null) {
            boolean isBlankRead = true;
            for (int i = 0; i < softwareIdMs43.length(); i++) {
                if (softwareIdMs43.charAt(i) != '\u00ff') {
                    isBlankRead = false;
                    break;
                }
            }
            if (isBlankRead) {
                return new Verdict(DmeFamily.MS43, true, TextHelper.appendTwoStrings("MS43 part number ", knownPartNumber, " (its software ID area reads blank)"), null, null, null, 120);
            }
        }
        // Same blank test for MS42 part numbers, on the ID read at the MS42 offset; the MS43 test
        // above runs first.
        if (ms42PartNumbers.contains(knownPartNumber) && softwareIdMs42 != null) {
            boolean isBlankRead2 = true;
            for (int i2 = 0; i2 < softwareIdMs42.length(); i2++) {
                if (softwareIdMs42.charAt(i2) != '\u00ff') {
                    isBlankRead2 = false;
                    break;
                }
            }
            if (isBlankRead2) {
                return new Verdict(DmeFamily.MS42, true, TextHelper.appendTwoStrings("MS42 part number ", knownPartNumber, " (its software ID area reads blank)"), null, null, null, 120);
            }
        }
        // Reads worked, but nothing recognisable came back and no blank-ID part number applied.
        return new Verdict(DmeFamily.UNKNOWN, false, "no software ID, boot tag or known part number", null, null, null, 120);
    }

    /**
     * Unconfirmed UNKNOWN verdict whose evidence lists the MS43 signs and then the MS42 signs,
     * each set joined in insertion order.
     */
    public static final Verdict conflictingDme(LinkedHashSet linkedHashSet, LinkedHashSet linkedHashSet2) {
        return new Verdict(DmeFamily.UNKNOWN, false, "signs of both MS43 (" + Collections2.join(linkedHashSet, null, null, null, null, 63) + ") and MS42 (" + Collections2.join(linkedHashSet2, null, null, null, null, 63) + ")", null, null, null, 112);
    }

    /**
     * Null-safe exact match: only "MS43" adds to the first set and only "MS42" to the second. The
     * tag isn't trimmed, and a tag read twice adds its sign once, because the sets drop repeats.
     */
    public static final void addBootTagSignal(LinkedHashSet linkedHashSet, LinkedHashSet linkedHashSet2, String s) {
        if (Intrinsics.areEqual(s, "MS43")) {
            linkedHashSet.add("boot tag MS43");
        }
        if (Intrinsics.areEqual(s, "MS42")) {
            linkedHashSet2.add("boot tag MS42");
        }
    }

    /**
     * Returns null when the block read returns null and leaves the flag untouched. Otherwise it
     * marks the flag and decodes one char per byte.
     */
    public static final String readAscii(DmeReader dmeReader, FlagHolder flagHolder, int i, int i2) {
        byte[] bytes;
        try {
            bytes = DmeReader.readBlockDefaults(dmeReader, i, i2, 0, 12);
        } catch (InterruptedException interrupted) {
            // InterruptedException is rethrown as it is, not wrapped, so a cancelled read still
            // ends the detection.
            throw sneakyThrow(interrupted);
        }
        if (bytes != null) {
            flagHolder.found = true;
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    // Confirms the DME matches the file's family before anything is written;
    // every refusal throws a FlashException.
    public static Verdict checkBeforeWrite(Link link, DmeFamily family, String partNumber, Ms41FlashPlan plan, p.l_2 log) {
        // The whole body sits in a try whose catch rethrows every throwable unchanged.
        // FlashException therefore reaches the caller as thrown, and checked exceptions from the
        // block reads pass without being declared.
        try {
            DmeFamily ms41 = DmeFamily.MS41;
            // The MS41 branch needs a plan. Without one, an MS41 file falls through to the
            // read-only refusal below.
            if (family == ms41 && plan != null) {
                boolean recovery = plan.recovery;
                String bmwNumber = partNumber != null ? Strings.trim(partNumber).toString() : null;
                // The trimmed part number must be a key of Ms41Catalog.programs; null or an
                // unknown number is refused before anything is read.
                if (bmwNumber == null || Ms41Catalog.programs.get(bmwNumber) == null) {
                    throw new FlashException(TextHelper.appendTwoStrings("TuneBench doesn't write tunes to this DME (", bmwNumber == null ? "no BMW number" : bmwNumber, "). Nothing was written."), false, null, 6);
                }
                DmeReader dmeReader = new DmeReader(new ReadOnlyGate(link, log), FlashProfile.ms41Layout, log);
                Ms41Identity liveMs41 = Ms41Support.probeTune(dmeReader, log);
                // With a tune head, the unit must be flashable, its descriptor must AGREE and its
                // program number must equal the part number.
                if (liveMs41 != null) {
                    String programNumber = liveMs41.programNumber;
                    if (liveMs41.nonFlash) {
                        throw new FlashException("This is the early MS41.0 that can't be flashed. Nothing was written.", false, null, 6);
                    }
                    if (liveMs41.descriptor != Ms41.Descriptor.AGREES || !Intrinsics.areEqual(programNumber, bmwNumber)) {
                        throw new FlashException("The DME's program (" + (programNumber == null ? "unreadable" : programNumber) + ") doesn't match what it says it is (" + bmwNumber + ") (" + liveMs41.evidence + "). Nothing was written.", false, null, 6);
                    }
                    return new Verdict(ms41, true, liveMs41.evidence, null, liveMs41, null, 88);
                }
                // No tune head: outside recovery the tune area start must read all 0xFF.
                if (!recovery) {
                    // Reads 32 bytes at 0x10000. A null read counts as not blank, and a signed
                    // byte of -1 is 0xFF.
                    byte[] tuneStart = DmeReader.readBlockDefaults(dmeReader, 0x10000, 32, 4, 8);
                    boolean isBlankRead = tuneStart != null;
                    if (tuneStart != null) {
                        for (byte value : tuneStart) {
                            if (value != -1) {
                                isBlankRead = false;
                                break;
                            }
                        }
                    }
                    if (!isBlankRead) {
                        throw new FlashException("The DME's tune area doesn't hold an MS41 tune, so TuneBench won't write to it. Nothing was written.", false, null, 6);
                    }
                }
                // Both paths then need the 58-byte descriptor at 0x2000 to name the same program
                // and carry the catalog's compatibility value. A failed read or parse ends in the
                // refusal below.
                byte[] descriptorBytes = DmeReader.readBlockDefaults(dmeReader, 0x2000, 58, 0, 12);
                d.b_2 descriptor;
                if (descriptorBytes != null) {
                    descriptor = Ms41Support.parseDescriptor(descriptorBytes, 0);
                } else {
                    descriptor = null;
                }
                if (descriptor != null) {
                    Object compatibility = descriptor.b;
                    Object program = descriptor.a;
                    if (Intrinsics.areEqual(program, bmwNumber)) {
                        Ms41Program knownProgram = (Ms41Program) Ms41Catalog.programs.get(bmwNumber);
                        if (Intrinsics.areEqual(compatibility, knownProgram.compatibility)) {
                            String evidence = "no tune head (" + (recovery ? "recovery" : "tune area start blank") + "), program " + program + " compat " + compatibility;
                            log.log("MS41 check: " + evidence);
                            return new Verdict(DmeFamily.MS41, true, evidence, null, null, null, 120);
                        }
                    }
                }
                throw new FlashException(TextHelper.appendTwoStrings("The DME's program descriptor doesn't confirm program ", bmwNumber, ". Nothing was written."), false, null, 6);
            }
            if (family == DmeFamily.MSS54 || family == DmeFamily.MSS54HP || family == ms41) {
                throw new FlashException(TextHelper.appendTwoStrings("TuneBench can only read an ", family.name(), " for now, not write to it.\n\nNothing was written."), false, null, 6);
            }
            // Past the check above, the file's family is neither MS41 nor an MSS54 type. A part
            // number that Ms41Support doesn't know sends the decision to detectDme; a known one
            // means an MS41 unit, which is refused below.
            if (!Ms41Support.isKnownId(partNumber)) {
                Verdict verdict = detectDme(link, partNumber, log);
                LiveDetection liveIdentity = verdict.mss54;
                Ms41Identity liveMs41 = verdict.ms41;
                boolean confirmed = verdict.confirmed;
                DmeFamily detected = verdict.family;
                log.log("DME type check: " + detected.name() + " (" + verdict.evidence + ")");
                // Only a confirmed verdict of the same family passes; every other outcome throws.
                if (confirmed && detected == family) {
                    return verdict;
                }
                String wanted = family.name();
                // An unconfirmed verdict that still carries an MS41 identity gets the MS41 message
                // ahead of the generic ones.
                if (!confirmed && liveMs41 != null) {
                    throw new FlashException(TextHelper.appendTwoStrings("This car's DME holds an MS41 tune, so an ", family.name(), " file can't go on it.\n\nNothing was written."), false, null, 6);
                }
                String message;
                if (confirmed) {
                    // The reported type prefers the MSS54 probe's type, then the MS41 variant,
                    // then the enum name.
                    String found = liveIdentity != null ? liveIdentity.type : liveMs41 != null ? liveMs41.variant : detected.name();
                    message = "This car has an " + found + " DME, but this file is for an " + wanted + ". Flashing it would write to the wrong places and wipe part of the DME's program, so the car wouldn't start.\n\nNothing was written. Open or read a tune made for this " + found + ".";
                } else {
                    message = verdict.mixed ? "This DME shows signs of both MS42 and MS43, so TuneBench won't write to it.\n\nNothing was written."
                            : TextHelper.appendTwoStrings("TuneBench couldn't confirm this DME is an ", wanted, " (it didn't hand over its software ID or boot tag), so it won't write to it.\n\nNothing was written. Check the cable and that the ignition is on, then try again.");
                }
                throw new FlashException(message, false, null, 6);
            }
            String variant = Ms41Support.nameForCalId(partNumber);
            log.log("DME type check: " + variant + " (MS41 number " + Strings.trim(partNumber).toString() + "), nothing is written to an MS41");
            throw new FlashException("This car has an " + variant + " DME, but this file is for an " + family.name() + ". An MS41 only takes an MS41 tune: open or read one for it.\n\nNothing was written.", false, null, 6);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static Verdict checkBeforeWriteWithoutPlan(Link link, DmeFamily family, String partNumber, LogForwardingFunction log) {
        // Passing no plan means an MS41 file is refused as read-only instead of getting the MS41
        // check.
        return checkBeforeWrite(link, family, partNumber, null, log);
    }

    // Rethrows any throwable unwrapped, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast do nothing at run time, so the original throwable leaves
        // here and the declared return value is never produced.
        throw (T) thrown;
    }
}
