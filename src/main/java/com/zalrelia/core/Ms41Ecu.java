package com.zalrelia.core;

import collections.ArrayViews;
import collections.CollectionSizes;
import collections.Collections2;
import collections.Exceptions;
import collections.Sets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import ranges.IntProgression;
import ranges.IntProgressionIterator;
import tuples.Pair;
import util.RangeUtil;

/** An MS41 DME read (24K or 256K) with its tune, and for 256K reads also its
 *  program and boot checksums. */
public final class Ms41Ecu implements DataSource {
	/**
	 * The read's size alone decides its kind: 24576 bytes is a 24K read and 262144 bytes is a 256K
	 * read. Any other size is refused. The working image must be the same size as the read. When
	 * no working image is given, the read itself is used.
	 */
	public Ms41Ecu(byte[] bytes, byte[] workingImage) {
		image = bytes;
		switch (image.length) {
			case 24576: is256K = false; break;
			case 262144: is256K = true; break;
			default: throw new IllegalArgumentException("This isn't an MS41 file (MS41 reads are 24K or 256K).");
		}
		byte[] calImage = workingImage != null ? workingImage : bytes;
		// The working image is copied, so later changes to the caller's array never reach this
		// object.
		byte[] copy = Arrays.copyOf(calImage, calImage.length);
		if (copy.length != bytes.length)
			throw new IllegalArgumentException("The opened image and the working image differ in size");
		this.workingImage = copy;
        // A 256K read keeps its tune in another layout, so the header is parsed from the converted
        // calibration image.
        byte[] output = is256K ? Ms41Support.toCalibrationImage(this.workingImage) : this.workingImage;
        TuneHeader head = Ms41Support.parseTuneHeader(output, 0);
        if (head == null)
			throw new IllegalArgumentException("This file has no MS41 tune in it.");
        String compat = head.compat;
		d.b_2 pair = null;
		if (is256K) {
            pair = Ms41Support.parseDescriptor(this.workingImage, 0x6000);
            // The program descriptor at 0x6000 must carry the same compat id as the tune header,
            // or the read is refused.
            if (!Objects.equals(pair != null ? (String) pair.b : null, compat))
                throw new IllegalArgumentException("This 256K file's program and tune don't belong together (or it isn't an MS41 read).");
        }
		String name = pair != null ? (String) pair.a : null;
		this.isEarly = head.nonFlash;
		this.tuneName = head.calId;
		this.tuneId = compat;
		this.program = name;
		// An early tune with no program name is labelled "MS41.0"; every other read takes its
		// label from the program name.
		this.label = name == null && isEarly ? "MS41.0" : Ms41Support.nameForCalId(name);
		Integer count = null;
		if (is256K) {
			IntProgression slots = RangeUtil.until(0, 16);
			ArrayList dest = new ArrayList();
			IntProgressionIterator it = (IntProgressionIterator) slots.iterator();
			// counts the used tune slots up to the first empty one
			while (it.hasNext) {
				Object elem = it.next();
				// Slots are 46 bytes apart from 23815. Slot 3, for example, starts at 23815 + 138
				// = 23953. The first 0xFF byte (read as -1) marks the first empty slot and ends
				// the count.
				int offset = ((Number) elem).intValue() * 46;
				if (offset + 23861 > 24576 || this.image[23815 + offset] == -1)
					break;
				dest.add(elem);
            }
			count = dest.size();
		}
		this.tuneCount = count;
	}

	public boolean modified;
	public final String tuneName;
	public final String tuneId;
	/** the program name from a 256K read, null for a 24K read */
	public final String program;
	public final String label;
	/** true for an early MS41.0 tune */
	public final boolean isEarly;
	/** true for a 256K read, false for a 24K read */
	public final boolean is256K;
	/** how many tune slots are in use in a 256K read, null for a 24K read */
	public final Integer tuneCount;
	/**
	 * This returns the working-image array itself, not a copy.
	 */
	@Override
	public final byte[] snapshot() {
		return workingImage;
	}

	@Override
	public final byte[] getBytes() {
		return image;
	}

	@Override
	public final DataSource freshCopy() {
		// The new object treats the working image as its read, so its read and working image start
		// out equal.
		byte[] copy = Arrays.copyOf(workingImage, workingImage.length);
		return new Ms41Ecu(copy, null);
	}

	/**
	 * definitionName only returns a name for these tune ids.
	 */
	public static final Set validTuneIds = Sets.of(new String[]{"0641", "0643", "0960", "0985"});
	public final byte[] image;
	public final byte[] workingImage;
	/** The unit's own bytes (DME addresses), read twice on every full read: a unit key is made from them. */
	public static final IntProgression unitKeyRange = RangeUtil.until(Ms41Support.reservedRange.a, Ms41Support.reservedRange.b + 1);

	@Override
	public final Integer lookup(int addr, int size, int length) {
		if (length <= 0) return null;
		if (addr < 0) return null;
		// An address past 24K is only taken from a 256K layout. It is mapped to the flat layout:
		// 0x14000 ^ 0x4000 = 0x10000, minus 0x10000 gives 0.
		if (size != 24576 && addr >= 24576) {
			if (size != 262144 || addr + length > 262144)
				return null;
			addr = (addr ^ 0x4000) - 0x10000;
		}
		if (addr >= 0 && addr + length <= 24576) {
			// a range may not cross a 16K bank
			if (addr / 16384 != (addr + length - 1) / 16384)
				return null;
			// This maps back to the 256K layout: flat 0 becomes 0x10000 ^ 0x4000 = 0x14000.
			if (is256K)
				return (addr + 0x10000) ^ 0x4000;
			return addr;
		}
		return null;
	}

	/** The names of the checksums that don't match and aren't switched off. */
	public final ArrayList getBadChecksumNames() {
		List all = getAllChecks();
		ArrayList bad = new ArrayList();
		for (Object o : all) {
			Diagnostic check = (Diagnostic) o;
			if (!check.blocking && !check.recoverable)
				bad.add(o);
		}
		ArrayList names = new ArrayList(CollectionSizes.sizeOrDefault(bad));
		for (int n = 0; n < bad.size(); n++)
			names.add(((Diagnostic) bad.get(n)).title);
		return names;
	}

	/** The boot checksum over 0x4000..0x5C13, stored little endian at 0x5C80. */
	public final Diagnostic checkBoot() {
        byte[] bytes = this.image;
		int computed = TuneChecksums.checksumV(0x4000, 0x5C13, 0x4711, bytes);
        int stored = readLittleEndianWord(bytes, 0x5C80);
		boolean ok = stored == computed;
		String detail = String.format("%04X %s %04X", new Object[]{stored, stored == computed ? "=" : "≠", computed});
		return new Diagnostic("Boot", ok, detail, false);
	}

	/** Walks the tune's chain of checksummed links: each link starts with a
	 *  little-endian pointer to its checksum word, and 0xFFFF ends the chain.
	 *  Returns the links found and, if the chain is broken, why. */
	public final DynoHelper readTuneLinks() {
		byte[] comp = getFlatImage();
		// Every link's checksum is seeded with the big-endian word at offset 14 of the flat tune.
		int initCrc = readBigEndianWord(comp, 14);
        ArrayList parts = new ArrayList();
		int pos = 0;

		while (true) {
			int next = pos + 2;
			if (next > comp.length)
				return new DynoHelper(parts, "it runs off the end of the tune");
			int max = readLittleEndianWord(comp, pos);
			if (max == 65535)
				return new DynoHelper(parts, null);
			// Capping the chain at 40 links stops a chain that never reaches 0xFFFF.
			if (parts.size() >= 40)
				return new DynoHelper(parts, "it has no end");
            // The pointer must lie past its own two bytes, and the checksum word must fit. For
            // example, at pos 0 a pointer of 0x100 gives a link over 0..0x101, summed over
            // 0..0xFF, and the next link starts at 0x102.
            if (max >= next) {
				int end = max + 2;
                if (end <= comp.length) {
                    boolean ok = readLittleEndianWord(comp, max) == TuneChecksums.checksumV(pos, max - 1, initCrc, comp);
                    parts.add(new TuneLink(RangeUtil.until(pos, end), ok));
					pos = end;
					continue;
				}
			}
			return new DynoHelper(parts, String.format("a bad pointer at 0x%04X", new Object[]{pos}));
		}
	}

	public final List getAllChecks() {
		if (is256K)
			return Exceptions.listOf(new Diagnostic[]{checkBoot(), checkProgram(), checkTune()});
		return CloseUtils.singleList(checkTune());
	}

	/** "2 of 3 checksums OK (Tune check switched off)" or "1 of 3 checksums
	 *  don't match: Boot". */
	public final String summarizeChecksums() {
		List list = getAllChecks();
		ArrayList mismatched = new ArrayList();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Object item = it.next();
			Diagnostic check = (Diagnostic) item;
			if (!check.blocking && !check.recoverable)
				mismatched.add(item);
		}
		ArrayList switchedOff = new ArrayList();
		Iterator offIt = list.iterator();
		while (offIt.hasNext()) {
			Object item = offIt.next();
			Diagnostic check = (Diagnostic) item;
			if (!check.blocking && check.recoverable)
				switchedOff.add(item);
		}
		// A switched-off check is not counted as OK: with 3 checks and one switched off, this
		// reads "2 of 3 checksums OK".
		String summary = mismatched.isEmpty()
				? (list.size() - switchedOff.size()) + " of " + list.size() + " checksums OK"
				: mismatched.size() + " of " + list.size() + " checksums don\'t match: " +
				Collections2.joinToString(mismatched, null, null, null, d -> ((Diagnostic) d).title, 31);
		if (switchedOff.isEmpty()) return summary + "";
		return summary + " (" + Collections2.joinToString(switchedOff, null, null, null, d -> ((Diagnostic) d).title, 31) + " check switched off)";
	}

	/** Recomputes the checksums whose bytes differ from the opened image and
	 *  returns a line for each checksum it rewrote. */
	public final ArrayList fixChecksums() {
		if (isEarly)
			throw new IllegalStateException("VaneWorks can\'t fix the checksums of this early MS41.0 tune.");
		ArrayList changes = new ArrayList();
		byte[] flat = getFlatImage();
		DynoHelper parsed = readTuneLinks();
		ArrayList links = (ArrayList) parsed.context;
		String err = (String) parsed.state;
		// Nothing is rewritten unless the whole chain was read cleanly.
		if (err != null || links.isEmpty())
			throw new IllegalStateException("The tune\'s checksum table is damaged (" +
					(err == null ? "no links" : err) + "), so VaneWorks won\'t fix it.");
		int nextSeed = readBigEndianWord(flat, 14);
		boolean is256K = this.is256K;
		byte[] working = this.workingImage;
		// A link counts as edited when a byte of the read, in flat layout, differs from the
		// working image.
		byte[] pristine = is256K ? Ms41Support.toCalibrationImage(working) : working;
		for (int n = 0; n < links.size(); n++) {
			TuneLink link = (TuneLink) links.get(n);
			IntProgression range = link.range;
			// range.last is the checksum's high byte, so checksumAt is the first byte of the
			// checksum word.
			int end = range.last;
			int checksumAt = end - 1;
			IntProgression body = RangeUtil.until(range.first, checksumAt);
			if (body instanceof Collection && ((Collection) body).isEmpty())
				continue;
			IntProgressionIterator it = (IntProgressionIterator) body.iterator();
			while (it.hasNext) {
				int address = it.nextInt();
				if (flat[address] != pristine[address]) {
					int want = TuneChecksums.checksumV(link.range.first, end - 2, nextSeed, flat);
					int have = readLittleEndianWord(flat, checksumAt);
					if (want != have) {
						// In a 256K read the flat address is mapped as in lookup. For example,
						// flat 0x100 becomes 0x10100 ^ 0x4000 = 0x14100.
						int pos = is256K ? 0x4000 ^ (end + 65535) : checksumAt;
						writeLittleEndianWord(this, pos, want);
						changes.add(String.format("Tune link at 0x%04X: %04X -> %04X",
								new Object[]{checksumAt, have, want}));
					}
					// One differing byte is enough to decide for the whole link.
					break;
				}
			}
		}
		if (is256K) {
			byte[] image = this.image;
			boolean bootChanged = false;
			// The boot checksum is recomputed only when a byte in its own area changed.
			for (int address = 0x4000, end = 0x5C13 + 1; address < end; address++) {
				if (image[address] != working[address]) {
					bootChanged = true;
					break;
				}
			}
			if (bootChanged) {
				int want = TuneChecksums.checksumV(0x4000, 0x5C13, 0x4711, image);
				int have = readLittleEndianWord(image, 0x5C80);
				if (want != have) {
					writeLittleEndianWord(this, 0x5C80, want);
					changes.add(String.format("Boot: %04X -> %04X",
							new Object[]{have, want}));
				}
			}
			List addresses = findProgramBlocks();
			if (!(addresses == null || addresses.isEmpty())) {
				Iterator it = addresses.iterator();
				blocks:
				while (it.hasNext()) {
					IntProgression block = (IntProgression) it.next();
					if (block instanceof Collection && ((Collection) block).isEmpty())
						continue;
					IntProgressionIterator blockIt = (IntProgressionIterator) block.iterator();
					int address;
					do {
						if (!blockIt.hasNext)
							continue blocks;
						// Block ranges are in 256K addresses and are read through the same 0x4000
						// swap that checksumBanks uses.
						address = blockIt.nextInt() ^ 0x4000;
					} while (image[address] == working[address]);
					// One changed byte in any block causes the sum to be recomputed over all
					// blocks, seeded from 0x6066.
					int want = readBigEndianWord(image, 0x6066);
					Iterator all = addresses.iterator();
					while (all.hasNext()) {
						IntProgression rf = (IntProgression) all.next();
						want = checksumBanks(rf.first, rf.last + 1, want);
					}
					int have = readLittleEndianWord(image, 0x6050);
					if (want != have) {
						writeLittleEndianWord(this, 0x6050, want);
						changes.add(String.format("Program: %04X -> %04X",
								new Object[]{have, want}));
					}
					return changes;
				}
			}
		}
		return changes;
	}

	/** Continues a checksum over [start, end) of the 256K read, one 16K bank at a time. */
	public final int checksumBanks(int start, int end, int seed) {
		int bankEnd;
		for (; start < end; start = bankEnd) {
			// Each bank is read at start ^ 0x4000, which only stays contiguous inside one 16K
			// bank. For example, [0x2100, 0x3000) is read from 0x6100..0x6FFF.
			bankEnd = Math.min(end, (start / 16384 + 1) * 16384);
			int from = start ^ 0x4000;
			seed = TuneChecksums.checksumV(from, bankEnd - start + from - 1, seed, this.image);
		}
		return seed;
	}

	/** "MS41_<tune id>_256K" or "_24K" for a known tune id, else null. */
	public final String definitionName() {
		if (!isEarly) {
			Set known = Ms41Ecu.validTuneIds;
			String tuneId = this.tuneId;
			if (known.contains(tuneId))
				return "MS41_" + tuneId + "_" + (is256K ? "256K" : "24K");
		}
		return null;
	}

	/** Same as {@link #definitionName}. */
	public final String xdfKey() {
		return definitionName();
	}

	/** The tune id when there are maps for it (see {@link #definitionName}), else null. */
	public final String getTuneId() {
		return definitionName() != null ? tuneId : null;
	}

	/** The tune in its flat layout; a 256K read is converted first. */
	public final byte[] getFlatImage() {
		if (is256K)
			return Ms41Support.toCalibrationImage(image);
		return image;
	}

	/** A little-endian word reader. */
	public static int readLittleEndianWord(byte[] bytes, int offset) {
		int lo = bytes[offset] & 0xff;
		int hi = (int) (bytes[offset + 1] & 0xff) << 8;
		return lo | hi;
	}

	/**
	 * This writes into the read, not the working image, so later comparisons against the working
	 * image see the edit.
	 */
	public static final void writeLittleEndianWord(Ms41Ecu ecu, int offset, int value) {
		ecu.image[offset] = (byte) (value & 0xff);
		ecu.image[offset + 1] = (byte) (value >>> 8);
	}

	/** A big-endian word reader. */
	public static int readBigEndianWord(byte[] bytes, int offset) {
		int hi = (int) (bytes[offset] & 0xff) << 8;
		int lo = bytes[offset + 1] & 0xff;
		return hi | lo;
	}

	/** The program checksum over the program blocks, seeded from 0x6066 and
	 *  stored little endian at 0x6050; a 0xFF at 0x605C switches it off. */
	public final Diagnostic checkProgram() {
		byte[] bytes = this.image;
		// A check that is switched off is still computed and reported.
		boolean switchedOff = (bytes[0x605C] & 0xff) == 255;
		List blocks = findProgramBlocks();
		if (blocks == null)
			return new Diagnostic("Program", false, "not found", switchedOff);
		int computed = readBigEndianWord(bytes, 0x6066);
		Iterator it = blocks.iterator();
		while (it.hasNext()) {
			IntProgression rf = (IntProgression) it.next();
			computed = checksumBanks(rf.first, rf.last + 1, computed);
		}
		int stored = readLittleEndianWord(bytes, 0x6050);
		boolean ok = stored == computed;
		String detail = String.format("%04X %s %04X", new Object[]{stored, stored == computed ? "=" : "≠", computed})
				.concat(switchedOff ? " (check switched off)" : "");
		return new Diagnostic("Program", ok, detail, switchedOff);
	}

	/** The three program blocks, whose ends are stored as 32-bit little-endian
	 *  words at 0x634E..0x635B, or null if any end is out of range. */
	public final List findProgramBlocks() {
		byte[] bytes = this.image;
		int end1 = readLittleEndianWord(bytes, 0x634E) | readLittleEndianWord(bytes, 0x6350) << 16;
		int end2 = readLittleEndianWord(bytes, 0x6352) | readLittleEndianWord(bytes, 0x6354) << 16;
		int end3 = readLittleEndianWord(bytes, 0x6358) << 16 | readLittleEndianWord(bytes, 0x6356);
		// Blocks start at 8448, 16384 and 131072, and their ends are exclusive. Each end must
		// leave its block non-empty: end1 = 8449, for example, gives one byte.
		return 8449 <= end1 && end1 < 16385 &&
		16385 <= end2 && end2 < 32769 &&
		131073 <= end3 && end3 < 262145 ?
		ArrayViews.asList(new IntProgression[]{
						RangeUtil.until(8448, end1),
						RangeUtil.until(16384, end2),
						RangeUtil.until(131072, end3)
				}) :
		null;
	}

	/** The tune link checksums; bit 4 of byte 7 switches them off. */
	public final Diagnostic checkTune() {
		boolean switchedOff = (getFlatImage()[7] & 0x10) != 0;
		DynoHelper parsed = readTuneLinks();
		String err = (String) parsed.state;
		ArrayList links = (ArrayList) parsed.context;
		if (links.isEmpty()) {
			String errNotice = "";
			if (err != null)
				errNotice = " (" + err + ")";
			return new Diagnostic("Tune", false, "no checksum table".concat(errNotice), switchedOff);
		}
		int okCount = 0;
		for (int n = 0; n < links.size(); n++) {
			if (((TuneLink) links.get(n)).inverted)
				okCount++;
		}
		// The check passes only if every link is counted and the chain ended at 0xFFFF.
		boolean ok = err == null && okCount == links.size();
		String thenNotice = err == null ? "" : ", then ".concat(err);
		String detail = okCount + " of " + links.size() + " OK" + thenNotice
				+ (switchedOff ? " (check switched off)" : "");
		return new Diagnostic("Tune", ok, detail, switchedOff);
	}
}
