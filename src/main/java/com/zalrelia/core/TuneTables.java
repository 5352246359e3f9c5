package com.zalrelia.core;

import base.MathUtils;
import collections.ArrayLists;
import collections.CollectionUtils;
import collections.Collections2;
import collections.Exceptions;
import collections.ListUtils;
import collections.MapFactory;
import app.tasks.TextHelper;
import kotlin.jvm.internal.Intrinsics;
import runtime.Ref;
import text.PathUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Carries the tables of a tune onto a new stock base and reports what
 * happened to each table. */
public abstract class TuneTables {
    /** the group of the fuel quantity and airflow tables. */
    public static final String FUEL_AND_AIRFLOW = "Fuel and airflow";

    /**
     * Only a name that starts with one of these prefixes matches, because the pattern is anchored
     * at the start.
     */
    public static final Ref tablePattern = new Ref("^(id_maf_tab|ldp_id_maf_tab|ip_ti_|id_ti_)");

    /** which group a table belongs to; null when it belongs to none. */
    public static String groupFor(String n) {
        return tablePattern.containsMatchIn(n) ? FUEL_AND_AIRFLOW : null;
    }

    /** addresses that never count as a difference between two tunes. */
    public static boolean isReserved(int address) {
        // These are half-open ranges: four bytes from 12284 and two bytes from 16352.
        return (address >= 12284 && address < 12288) ||
               (address >= 16352 && address < 16354);
    }

    /** Builds the carried tune: oldTune is the tune, newTune the stock it was
     * made on, basebin the new stock. A changed table is carried where its
     * stock is the same on the new base, its axes match, it changes no other
     * table and its group is carried whole; every other changed table gets a
     * status with the reason. Checksums of the result are fixed. */
    public static MapResult buildDiff(
            byte[] oldTune,
            byte[] newTune,
            byte[] basebin,
            EcuProfile model
    ) {
        ArrayList<BlockItem> blocks = model.blocks;
        Map<String, ScanRow> blocksByName = model.blocksByName;
        ArrayList<Refusal> chkFix = model.checksumBlocks;
        List<ScanRow> noScan = model.excludedBlocks;
        ArrayList<ARange> writes = model.writeRanges;

        // All three images must be exactly 65536 bytes, because the difference scan and the
        // reserved mask below index by address up to 65535.
        if (oldTune.length != 64 * 1024 ||
            newTune.length != 64 * 1024 ||
            basebin.length != 64 * 1024)
        {
            throw new IllegalArgumentException("A tune port needs 64K tunes.");
        }
        LinkedHashMap<String, TuneItem> result = new LinkedHashMap<String, TuneItem>();
        //the tune's bytes of every table that is carried.
        LinkedHashMap<String, byte[]> keep = new LinkedHashMap<String, byte[]>();

        //changed tables are carried where the old and the new stock agree.
        for (ScanRow s : noScan) {
            int o = s.addrA, base = s.addrB;
            String n = s.name;
            int l = s.len;
            // A table the tune left at stock has nothing to carry or report.
            if (Arrays.equals(
                    ArrayLists.copyOfRange(o, o + l, oldTune),
                    ArrayLists.copyOfRange(o, o + l, newTune))) continue;
            // The tune's bytes are carried only when its stock equals the new base at the table's
            // new address, addrB.
            if (Arrays.equals(
                    ArrayLists.copyOfRange(o, o + l, newTune),
                    ArrayLists.copyOfRange(base, base + l, basebin))) {
                keep.put(n, ArrayLists.copyOfRange(o, o + l, oldTune));
            } else {
                result.put(n, new TuneItem(n, TunePort.Status.CONFLICT,
                        "your value is kept out; BMW's new stock is used"));
            }
        }
        //blocks that are never carried: the changed ones are reported.
        for (Refusal refusal : chkFix) {
            String n = refusal.name,
                    reason = refusal.reason;
            int l = refusal.len,
                    addr = refusal.addrA;
            // Checksum blocks are not reported, since checksums are fixed after the tables are
            // written.
            if (n.equals("cal_cks") ||
                PathUtils.startsWith(n, "cal_mon_cks", false)) continue;
            if (!Arrays.equals(
                    ArrayLists.copyOfRange(addr, addr + l, oldTune),
                    ArrayLists.copyOfRange(addr, addr + l, newTune)))
                result.put(n, new TuneItem(n,
                        PathUtils.startsWith(reason, "not in the new", false) ?
                                TunePort.Status.GONE :
                                TunePort.Status.REFUSED, reason));
        }

        byte[] out00 = Arrays.copyOf(basebin, basebin.length);
        boolean hereAgain;//set when a table was dropped, so the checks run again.
        // Dropping one table can break another's axis, overlap or group check, so every check runs
        // again. Each repeat removes at least one entry from keep, so the loop ends.
        do {
            hereAgain = false;
            //a table is carried only on the axes it was tuned on.
            for (String n : Collections2.toList(keep.keySet())) {
                ScanRow table = MapFactory.getValue(blocksByName, n);
                // Both axes must have a row, and an unknown axis name drops the table.
                for (String a : Exceptions.arrayListOf(new String[]{table.axisX, table.axisY})) {
                    ScanRow s = blocksByName.get(a);
                    if (s == null) {
                        keep.remove(n);
                        result.put(n, new TuneItem(n, TunePort.Status.AXIS_MISMATCH,
                                TextHelper.appendTwoStrings("its axis ", a, " isn't carried over")));
                        hereAgain = true;
                        break;
                    }
                    int l = s.len;
                    byte[] axis = keep.get(a);
                    // An axis that is not carried is compared as it stands on the new base.
                    if (axis == null){
                        int base = s.addrB;
                        axis = ArrayLists.copyOfRange(base, base + l, basebin);
                    }
                    // The axis bytes the tune was made on must equal what the result will hold
                    // there.
                    if (!Arrays.equals(ArrayLists.copyOfRange(s.addrA, s.addrA + l, oldTune), axis)) {
                        keep.remove(n);
                        result.put(n, new TuneItem(n, TunePort.Status.AXIS_MISMATCH,
                                TextHelper.appendTwoStrings("its axis ", a, " isn't the one you tuned it on")));
                        hereAgain = true;
                        break;
                    }
                }
            }
            // The image is rebuilt from the base on each pass, so tables dropped earlier leave no
            // bytes behind.
            out00 = Arrays.copyOf(basebin, basebin.length);
            for (Map.Entry<String, byte[]> entry : keep.entrySet()) {
                ArrayLists.copyInto(MapFactory.getValue(blocksByName, entry.getKey()).addrB, entry.getValue().length,
                        entry.getValue(), out00);
            }

            LinkedHashSet<String> touched = new LinkedHashSet<String>();
            for (BlockItem block : blocks) {

                int o = block.address,
                        l = block.length;

                // Each profile block is checked against the image as it stands after writing the
                // carried tables.
                byte[] now = ArrayLists.copyOfRange(o, o + l, out00),
                        kept = keep.get(block.label);
                ScanRow s = blocksByName.get(block.label);
                // the block is fine when it holds what was carried for it, the new
                // stock, the tune's own bytes of that table, or a carried table
                // written at the same place.
                if (kept != null ? Arrays.equals(now, kept) :
                        (Arrays.equals(now, ArrayLists.copyOfRange(o, o + l, basebin)) ||
                         (
                                 s != null &&
                                 s.len == l && Arrays.equals(now, ArrayLists.copyOfRange(s.addrA, s.addrA + l, oldTune))
                         ) ||
                         (s == null && !keep.isEmpty() && keep.entrySet().stream().anyMatch(kv -> {
                             ScanRow t = MapFactory.getValue(blocksByName, kv.getKey());
                             return t.addrB == o && t.len == l && Arrays.equals(now, kv.getValue());
                         })))) {
                    continue;
                }
                // carried tables that overlap the block are dropped; a block of its
                // own that came out wrong drops its table.
                ArrayList<String> overlapping = new ArrayList<String>();
                for (String n : keep.keySet()) {
                    ScanRow t = MapFactory.getValue(blocksByName, n);
                    if (!Intrinsics.areEqual(n, block.label) &&
                        t.addrB < o + l &&
                        o < t.addrB + t.len) overlapping.add(n);
                }
                ListUtils.addAll(overlapping, touched);
                // A carried block that came out wrong with no other carried table over it drops
                // its own table.
                if (overlapping.isEmpty() && kept != null) {
                    touched.add(block.label);
                }
            }

            // Tables are dropped only after the whole scan, so every block is judged against the
            // same keep set.
            for (String n : touched) {
                keep.remove(n);
                result.put(n, new TuneItem(n,
                        TunePort.Status.COLLATERAL,
                        "writing it would change another table"));
                hereAgain = true;
            }

            //a group is carried whole or not at all.
            for (String gr : Collections2.toSet(keep.keySet().stream().map(k -> groupFor(k)).filter(k -> k != null).toList())) {
                // A group stays stock when any table of it already has a non-GROUP status.
                TuneItem item = result.values().stream().filter(
                        t -> Intrinsics.areEqual(groupFor(t.name), gr) && t.status != TunePort.Status.GROUP).findFirst().orElse(null);
                if (item == null) continue;
                // The names are collected to a list first because keep is changed within the loop.
                for (String n : keep.keySet().stream().filter(k -> Intrinsics.areEqual(groupFor(k), gr)).toList()) {
                    keep.remove(n);
                    result.put(n, new TuneItem(n, TunePort.Status.GROUP,
                            TextHelper.appendTwoStrings("goes with ", item.name, ", which stays stock")));
                    hereAgain = true;
                }
            }
        }
        while (hereAgain);

        // Whatever survives every pass is carried.
        for (String n : keep.keySet()) {
            result.put(n, new TuneItem(n, TunePort.Status.CARRIED));
        }

        // Bytes covered by a write range are never reported as silent differences.
        boolean[] reserved = new boolean[65536];
        for (ARange wr : writes) {
            for (int i = wr.addrA; i < wr.addrA + wr.len; i++) {
                reserved[i] = true;
            }
        }
        //runs of bytes that differ outside any table.
        ArrayList silent = new ArrayList();
        int run = -1;
        // The loop runs to 65536 inclusive, where d is false, so a run reaching the last byte is
        // still closed. Pairs are half-open, so differences at 100..103 give (100, 104).
        for (int i = 0x60; i <= 65536; i++) {
            boolean d = i < 65536 &&
                    oldTune[i] != newTune[i] &&
                    !reserved[i] &&
                    !isReserved(i);
            if (d && run < 0) {
                run = i;
            }
            if (!d && run >= 0) {
                silent.add(MathUtils.pair(run, i));
                run = -1;
            }
        }
        // Checksums are fixed only when some table was written, and an untouched base is returned
        // as it is.
        if (!Arrays.equals(out00, basebin)) {
            Checksums.fixChecksums(new TuneData2(out00), new TuneData2(Arrays.copyOf(basebin, basebin.length)));
            out00 = Arrays.copyOf(out00, out00.length);
        }

        ArrayList carriedKeys = new ArrayList(CollectionUtils.sizeOrDefault(keep.keySet()));
        for (String k : keep.keySet()) {
            ScanRow s = MapFactory.getValue(blocksByName, k);
            // Each entry is the half-open range of a carried table at its new address.
            carriedKeys.add(MathUtils.pair(s.addrB, s.addrB + s.len));
        }
        // GROUP entries are grouped by group name in first-seen order.
        Map<String, List<TuneItem>> groups = result.values().stream().filter(x -> x.status == TunePort.Status.GROUP)
                .collect(Collectors.groupingBy(x -> groupFor(x.name), LinkedHashMap::new, Collectors.toList()));
        // Each group lists the tables that kept it stock, in TuneItemOrder, and the sorted names
        // dropped with them.
        List<GroupKept>          groups1    = groups.entrySet().stream().map(e ->
                new GroupKept(e.getKey(),
                        Collections2.sortedWith(result.values().stream().filter(
                                        x -> Intrinsics.areEqual(groupFor(x.name), e.getKey()) &&
                                                x.status != TunePort.Status.GROUP)
                                .toList(), new KeyComparator(4)),
                        Collections2.sorted(e.getValue().stream()
                                .map(x -> x.name)
                                .toList()))
        ).collect(Collectors.toCollection(ArrayList::new));
        List<TuneItem>              sorted     = Collections2.sortedWith(result.values(),
                ComparatorChain.compareBy(new ResultMapper(9), new ResultMapper(10), new ResultMapper(11)));

        return new MapResult(out00, sorted, silent, carriedKeys, groups1);
    }
}
