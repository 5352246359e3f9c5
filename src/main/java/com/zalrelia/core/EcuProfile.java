/*
 * Sorts the scanned rows of one ECU into rows that may be written and rows that are refused. The
 * constructor first builds two sets of forbidden ranges: one from the checksum-keyed blocks, plus
 * a fixed address and the MAX_PAGE_RANGES entries on ECU 430069, and one from the checksum-keyed
 * refusals. It then tests each scan row in order against its name, the 0x60 address floor,
 * reserved words and those ranges. Every result field is assigned once, in the constructor.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class EcuProfile {

    public final String name;
    public final String ecuId;

    public final int protocol;

    /**
     * The blocks passed in; those whose label is a checksum key mark ranges that a row's addrB
     * range must not overlap.
     */
    public final ArrayList blocks;

    /**
     * The scanned rows that pass every check: not a checksum key, not locked on 430069, both
     * addresses at or above 0x60, no reserved word in either range, and clear of every checksum range.
     */
    public final List excludedBlocks;

    /** The given refusals, then every scanned row left out of {@link #excludedBlocks}, marked as never carried. */
    public final ArrayList checksumBlocks;

    /** The rows of {@link #excludedBlocks}, by name. */
    public final LinkedHashMap blocksByName;

    /** The ranges of {@link #excludedBlocks}, then of {@link #checksumBlocks}. */
    public final ArrayList writeRanges;

    /**
     * Each list is cast element by element, so blocks must hold BlockItem, checksumRefusals
     * Refusal and scanRows ScanRow, or a ClassCastException is thrown; ecuId must be non-null
     * because equals is called on it.
     */
    public EcuProfile(String name, String ecuId, int protocol, ArrayList scanRows, ArrayList checksumRefusals, ArrayList blocks) {
        this.name = name;
        this.ecuId = ecuId;
        this.protocol = protocol;
        this.blocks = blocks;

        ArrayList allowedChecksums = new ArrayList();
        for (Object o : blocks) {
            BlockItem b = (BlockItem) o;
            if (CloseUtils.isChecksumKey(b.label)) allowedChecksums.add(b);
        }

        // Each checksum-keyed block gives one forbidden range, built from its address and length.
        List extraChecksums = new ArrayList(e.s.v0(allowedChecksums));
        for (Object o : allowedChecksums) {
            BlockItem it = (BlockItem) o;
            extraChecksums.add(new d.b_2(it.address, it.length));
        }
        Iterable additional;
        // Only on 430069 are the single byte at 0x0E07 and one entry per MAX_PAGE_RANGES item also
        // forbidden.
        if (this.ecuId.equals("430069")) {
            List svc = CloseUtils.singleList(new d.b_2(0x0E07, 1));
            ArrayList ivkProtected = new ArrayList(e.s.v0(MAX_PAGE_RANGES));
            for (Object o : MAX_PAGE_RANGES) {
                t.b_2 rng = (t.d_2) o;
                ivkProtected.add(new d.b_2(rng.a, e.q_2.C0(rng)));
            }
            additional = e.q_2.S0(svc, ivkProtected);
        } else {
            additional = e.z.a;
        }
        ArrayList checksumBlocks = e.q_2.S0(extraChecksums, additional);

        // Checksum-keyed refusals give a second range set, which is tested against a row's addrA
        // at the second overlap check, while the block ranges above are tested against addrB.
        ArrayList filteredRefusals = new ArrayList();
        for (Object o : checksumRefusals) {
            Refusal it = (Refusal) o;
            if (CloseUtils.isChecksumKey(it.name)) filteredRefusals.add(it);
        }
        ArrayList allChecksumRefusals = new ArrayList(e.s.v0(filteredRefusals));
        for (Object o : filteredRefusals) {
            Refusal it = (Refusal) o;
            allChecksumRefusals.add(new d.b_2(it.addrA, it.len));
        }

        ArrayList excludedBlocks = new ArrayList();
        ArrayList rows = new ArrayList();

        // Sort each scanned row into writable or skipped.
        for (Object o : scanRows) {
            ScanRow row = (ScanRow) o;
            String key = row.name;
            int a = row.addrA;
            int b = row.addrB;
            int len = row.len;

            boolean skip;
            // The checks run in order and the first one that fails decides, so a checksum or
            // locked name is skipped whatever its addresses are.
            if (CloseUtils.isChecksumKey(key) || (this.ecuId.equals("430069") && LOCKED_IDS.contains(row.name))) {
                skip = true;
            } else if (a < 0x60 || b < 0x60) {
                skip = true;
            } else {
                // endA and endB are exclusive ends, so a row of len 4 at 0x100 covers 0x100
                // through 0x103.
                int endA = a + len;
                boolean reservedA = false;
                for (Iterator it = n.o.o(a, endA).iterator(); it.hasNext(); ) {
                    if (TuneTables.isReserved(((t.c_2) it).nextInt())) {
                        reservedA = true;
                        break;
                    }
                }

                int endB = len + b;
                boolean reservedB = false;
                // Range B is scanned only when range A is clean, because one reserved word already
                // skips the row.
                if (!reservedA) {
                    for (Iterator it = n.o.o(b, endB).iterator(); it.hasNext(); ) {
                        if (TuneTables.isReserved(((t.c_2) it).nextInt())) {
                            reservedB = true;
                            break;
                        }
                    }
                }

                if (!reservedA && !reservedB) {
                    boolean overlaps = false;
                    for (Object p : checksumBlocks) {
                        d.b_2 cb = (d.b_2) p;
                        int start = ((Number) cb.a).intValue();
                        // This is a half-open overlap test on the addrB range. A checksum range at
                        // 0x100 of length 4 overlaps a row with b 0x0FE and len 4 (endB 0x102),
                        // because 0x0FE < 0x104 and 0x100 < 0x102. A row at b 0x104 does not
                        // overlap it.
                        if (b < ((Number) cb.b).intValue() + start && start < endB) {
                            overlaps = true;
                            break;
                        }
                    }

                    if (overlaps) {
                        skip = true;
                    } else {
                        skip = false;
                        for (Object p : allChecksumRefusals) {
                            d.b_2 cr = (d.b_2) p;
                            int start = ((Number) cr.a).intValue();
                            // This is the same half-open test, made against the row's addrA range
                            // and endA.
                            if (a < ((Number) cr.b).intValue() + start && start < endA) {
                                skip = true;
                                break;
                            }
                        }
                    }
                } else {
                    skip = true;
                }
            }

            // Skipped rows go to rows; rows that pass every check go to excludedBlocks, and scan
            // order is kept in both.
            if (skip) {
                rows.add(row);
            } else {
                excludedBlocks.add(row);
            }
        }

        this.excludedBlocks = excludedBlocks;
        // Each skipped row becomes a Refusal at its addrA and len, with one fixed reason whatever
        // check failed.
        ArrayList neverCarried = new ArrayList(e.s.v0(rows));
        for (Object o : rows) {
            ScanRow it = (ScanRow) o;
            neverCarried.add(new Refusal(it.addrA, it.len, it.name, "never carried (identity, checksum, checksum switch or patchlist)"));
        }
        this.checksumBlocks = e.q_2.S0(checksumRefusals, neverCarried);

        int capacity = e.e0.o0(e.s.v0(this.excludedBlocks));
        // The map is sized from the passing row count, never below 16. A repeated name keeps its
        // first insertion position but maps to the last row that has it.
        LinkedHashMap byName = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Object o : this.excludedBlocks) {
            byName.put(((ScanRow) o).name, o);
        }
        this.blocksByName = byName;

        // Writable ranges are taken from each passing row's addrA and len; addrB is not used here.
        ArrayList writableRanges = new ArrayList(e.s.v0(this.excludedBlocks));
        for (Object o : this.excludedBlocks) {
            ScanRow it = (ScanRow) o;
            writableRanges.add(new ARange(it.addrA, it.len));
        }
        ArrayList refusedRanges = new ArrayList(e.s.v0(this.checksumBlocks));
        for (Object o : this.checksumBlocks) {
            Refusal it = (Refusal) o;
            refusedRanges.add(new ARange(it.addrA, it.len));
        }
        this.writeRanges = e.q_2.S0(writableRanges, refusedRanges);
    }

    public static final List SPECIAL_BLOCKS = e.o.n0(new d.b_2[]{new d.b_2("430066", "430069"), new d.b_2("430056", "430069"), new d.b_2("430064", "430069")});

    /** Block names never written on 430069. */
    public static final Set LOCKED_IDS = e.j0.n0(new String[]{"c_conf_lc", "c_conf_lc_iga_rtd", "c_conf_n_max_max_td", "c_conf_ral", "c_iga_rtd_lc_nls_ral", "c_maf_fl_accin", "c_n_max_lc", "c_pvs_min_lc_nls", "c_pvs_min_ral", "c_t_max_knk_mil", "c_tco_max_lc_nls_ral_iga_rtd", "c_vs_max_lc", "id_icl_n_led__n", "id_icl_toil_led__n", "id_maf_fl_ivvt__n", "id_maf_fl_vim__n_vim", "id_maf_tab__v_maf_1__v_maf_2 (2048kg/h)", "id_maf_tab__v_maf_1__v_maf_2 (4096kg/h)", "ip_ti_fl__n__maf", "ip_ti_fl__n__maf___afr", "ip_ti_fl__n__maf___lambda", "ldp_n_led", "ldp_toil_led", "lv_mil_knk_lv_1", "lv_mil_knk_lv_2"});

    /** On 430069, further ranges that written blocks must stay clear of. */
    public static final List MAX_PAGE_RANGES = e.o.n0(new t.d_2[]{
        new t.d_2(0x07D0, 0x07D1, 1),
        new t.d_2(0x1316, 0x131C, 1),
        new t.d_2(0x1320, 0x1320, 1),
        new t.d_2(0x1322, 0x1323, 1),
        new t.d_2(0x4850, 0x4856, 1),
        new t.d_2(0x4858, 0x485D, 1),
        new t.d_2(0x8519, 0x8525, 1),
        new t.d_2(0xBEE4, 0xBFA3, 1)
    });
}
