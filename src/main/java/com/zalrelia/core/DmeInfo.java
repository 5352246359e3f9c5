/*
 * Describes how a DME family's memory is read: an ordered plan of spans, address ranges for
 * overlaps(), the calibration spans and transfer settings. The four shared layouts are built once
 * at class load, with the MSS54 plan assembled per CPU. Every constructor call ends in the full
 * one, which supplies a single calibration span when none is given.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import n.RangesKt;
import t.IntProgression;
import t.IntRange;

/**
 * Memory layout of a DME family and the plan for reading it.
 */
public class DmeInfo {

	/** The family. */
	public final DmeFamily family;

	/** The name. */
	public final String name;

	/** Length of the default calibration read. */
	public final int blockSize;

	/** Chip address of the default calibration read. */
	public final int totalSize;

	/** The read plan. */
	public final List<ReadSpan> regions;

	/** Address ranges checked by {@link #overlaps}. */
	public final List ranges;

	/** Blocks to read for the calibration. */
	public final List<ReadSpan> calibrationRegions;

	/**
	 * 512 * 1024 from the shorter constructor; MS41 sets 0x40000.
	 */
	public final int transferLimit;

	/**
	 * 64 from the shorter constructor; MS41 sets 200.
	 */
	public final int chunkSize;

	/** Layout with the default transfer settings; bit 0x100 of {@code defaults} drops {@code calibrationRegions}. */
	public DmeInfo(DmeFamily family, String name, int blockSize, int totalSize, List regions, List ranges, List calibrationRegions, int defaults) {
		// Only bit 0x100 is read: MS43 and MS42 pass 1792 (0x700), which has it set, while MSS54
		// passes 1536 (0x600), which does not, so MSS54 keeps its two-span list.
		this(family, name, blockSize, totalSize, regions, ranges, (defaults & 0x100) != 0 ? null : calibrationRegions, 512 * 1024, 64);
	}

	/** Full layout. */
	public DmeInfo(DmeFamily family, String name, int blockSize, int totalSize, List regions, List ranges, List calibrationRegions, int transferLimit, int chunkSize) {
		this.family = family;
		this.name = name;
		this.blockSize = blockSize;
		this.totalSize = totalSize;
		this.regions = regions;
		this.ranges = ranges;
		this.transferLimit = transferLimit;
		this.chunkSize = chunkSize;
		// With no list, the calibration becomes one span built from totalSize and blockSize; for
		// MS43 that is 0x70000 with 0x10000 and for MS42 0x48000 with 0x8000, matching each plan's
		// final span.
		this.calibrationRegions = calibrationRegions != null ? calibrationRegions : TuneUtil.singleList(new ReadSpan(totalSize, 0, blockSize, "Reading calibration section"));
	}

	/** Whether the range {@code [start, start+len)} overlaps one of the ranges. */
	public final boolean overlaps(int start, int len) {
		if (ranges.isEmpty()) {
			return false;
		}

		for (Iterator it = ranges.iterator(); it.hasNext();) {
			// Each element must be an IntRange, or a ClassCastException is thrown.
			IntProgression r = (IntRange) it.next();
			// Both bounds are inclusive: start 0xFFF0 with length 0x20 ends at 0x1000F and hits
			// 0x0..0xFFFF. With the full-int range of MSS54 and MS41 this holds whenever start +
			// len - 1 does not overflow.
			if (start <= r.last && start + len - 1 >= r.first) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final String toString() {
		return name;
	}

	/** MS43. */
	public static final DmeInfo MS43 = new DmeInfo(
			DmeFamily.MS43, "MS43", 0x10000, 0x70000,
			e.o.n0(new ReadSpan[]{
					new ReadSpan(0x80000, 0x00000, 0x10000, "Reading bootloader section"),
					new ReadSpan(0x90000, 0x10000, 0x60000, "Reading program section"),
					new ReadSpan(0x70000, 0x70000, 0x10000, "Reading calibration section")}),
			e.o.n0(new IntRange[]{
					new IntRange(0x80000, 0x8FFFF, 1),
					new IntRange(0x00000, 0x0FFFF, 1)}),
			null, 1792);

	/** MS42. */
	public static final DmeInfo MS42;

	/** MSS54. */
	public static final DmeInfo MSS54;

	/** MS41. */
	public static final DmeInfo MS41;

	static {
		// The bootloader ends at 0xC000, the program runs 0x11000 to 0x40000, part 2 runs 0x50000
		// to 0x80000 and calibration covers 0x48000 to 0x50000; the two ranges below are exactly
		// the stretches this plan leaves out.
		List ms42Regions = e.o.n0(new ReadSpan[]{
				new ReadSpan(0x00000, 0x00000, 0xC000, "Reading bootloader section"),
				new ReadSpan(0x11000, 0x11000, 0x2F000, "Reading program section"),
				new ReadSpan(0x50000, 0x50000, 0x30000, "Reading program section (part 2)"),
				new ReadSpan(0x48000, 0x48000, 0x8000, "Reading calibration section")});
		// The result is not used.
		e.r_2.o0(new IntRange[]{RangesKt.until(0xC000, 0x11000), RangesKt.until(0x40000, 0x48000)});
		MS42 = new DmeInfo(
				DmeFamily.MS42, "MS42", 0x8000, 0x48000,
				ms42Regions,
				TuneUtil.singleList(new IntRange(0x00000, 0x0FFFF, 1)),
				null, 1792);

		Mss54.Region calRegion = Mss54.Region.CAL;
		// A non-positive CAL length aborts class initialization, so any later use of DmeInfo fails
		// with ExceptionInInitializerError.
		if (calRegion.getLen() <= 0) {
			throw new IllegalArgumentException(String.format("offset 0x%X outside %s",
					Arrays.copyOf(new Object[]{Integer.valueOf(0), calRegion}, 2)));
		}
		// Shifting by 20 multiplies by 0x100000, so nibble 3 gives 0x300000; the result only fills
		// totalSize, since MSS54 passes its own calibration list.
		int calStart = calRegion.getNibble() << 20;
		Iterable cpus = e.o.n0(new Boolean[]{Boolean.FALSE, Boolean.TRUE});
		ArrayList mss54Regions = new ArrayList();
		for (Boolean cpu : (Iterable<Boolean>) cpus) {
			boolean cpu2 = cpu;
			// CPU 2's chip positions sit 0x40000 above CPU 1's for every region.
			int bankOffset = cpu2 ? 0x40000 : 0;
			String who = cpu2 ? "CPU 2" : "CPU 1";
			// Five spans per CPU in the order bootloader, data, data part 2, calibration, program;
			// the final flag is true only for calibration and program.
			e.w_2.x0(e.o.n0(new ReadSpan[]{
					new ReadSpan(TextHelper.appendTwoStrings("Reading ", who, " bootloader"), TuneUtil.buildAddress(cpu2, Mss54.Region.BOOT, 0), bankOffset + Mss54.Region.BOOT.getChipStart(), Mss54.Region.BOOT.getLen(), false),
					new ReadSpan(TextHelper.appendTwoStrings("Reading ", who, " data area"), TuneUtil.buildAddress(cpu2, Mss54.Region.DATA1, 0), bankOffset + Mss54.Region.DATA1.getChipStart(), Mss54.Region.DATA1.getLen(), false),
					new ReadSpan(TextHelper.appendTwoStrings("Reading ", who, " data area (part 2)"), TuneUtil.buildAddress(cpu2, Mss54.Region.DATA2, 0), bankOffset + Mss54.Region.DATA2.getChipStart(), Mss54.Region.DATA2.getLen(), false),
					new ReadSpan(TextHelper.appendTwoStrings("Reading ", who, " calibration"), TuneUtil.buildAddress(cpu2, Mss54.Region.CAL, 0), bankOffset + Mss54.Region.CAL.getChipStart(), Mss54.Region.CAL.getLen(), true),
					new ReadSpan(TextHelper.appendTwoStrings("Reading ", who, " program"), TuneUtil.buildAddress(cpu2, Mss54.Region.PROGRAM, 0), bankOffset + Mss54.Region.PROGRAM.getChipStart(), Mss54.Region.PROGRAM.getLen(), true)}),
					mss54Regions);
		}
		// The two 0x4000 calibration spans, CPU 2 at 0 and then CPU 1 at 0x4000, add up to 32768,
		// the blockSize given here.
		MSS54 = new DmeInfo(
				DmeFamily.MSS54, "MSS54", 32768, calStart,
				mss54Regions,
				TuneUtil.singleList(new IntRange(Integer.MIN_VALUE, Integer.MAX_VALUE, 1)),
				e.o.n0(new ReadSpan[]{
						new ReadSpan("Reading CPU 2 calibration", TuneUtil.buildAddress(true, Mss54.Region.CAL, 0), 0, 0x4000, true),
						new ReadSpan("Reading CPU 1 calibration", TuneUtil.buildAddress(false, Mss54.Region.CAL, 0), 0x4000, 0x4000, true)}),
				1536);

		// Calls the full constructor to set transferLimit and chunkSize directly; its calibration
		// span of 24576 bytes at 65536 repeats blockSize and totalSize.
		MS41 = new DmeInfo(
				DmeFamily.MS41, "MS41", 24576, 65536,
				Ms41Support.defaultReadPlan(),
				TuneUtil.singleList(new IntRange(Integer.MIN_VALUE, Integer.MAX_VALUE, 1)),
				TuneUtil.singleList(new ReadSpan("Reading calibration section", 65536, 0, 24576, true)),
				0x40000, 200);
	}
}
