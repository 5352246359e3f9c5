package com.zalrelia.core;

/**
 * A DME memory layout ({@link DmeInfo}) under the names the readers and the tune files use: the
 * tune (calibration) part starts at {@code totalSize} in the full image and is {@code blockSize}
 * bytes long.
 */
public final class FlashProfile extends DmeInfo {

    /** MS41 layout. */
    public static final FlashProfile ms41Layout = new FlashProfile(DmeInfo.MS41);

    /** MS42 layout. */
    public static final FlashProfile ms42Layout = new FlashProfile(DmeInfo.MS42);

    /** MS43 layout. */
    public static final FlashProfile ms43Layout = new FlashProfile(DmeInfo.MS43);

    /** MSS54 layout. */
    public static final FlashProfile mss54Layout = new FlashProfile(DmeInfo.MSS54);

    /** The layout taken when none is named: MS43. */
    public static final FlashProfile DEFAULT = ms43Layout;

    /** Offset of the tune inside a full image (same as {@code totalSize}). */
    public final int offset;

    /** Length of a partial (tune-only) file (same as {@code blockSize}). */
    public final int size;

    /** DME address of the tune part (same as {@code totalSize}). */
    public final int baseAddress;

    /** The family a tune file must identify as to match this layout. */
    public final DmeFamily id;

    private FlashProfile(DmeInfo layout) {
        super(layout.family, layout.name, layout.blockSize, layout.totalSize, layout.regions, layout.ranges,
                layout.calibrationRegions, layout.transferLimit, layout.chunkSize);
        this.offset = layout.totalSize;
        this.size = layout.blockSize;
        this.baseAddress = layout.totalSize;
        this.id = layout.family;
    }
}
