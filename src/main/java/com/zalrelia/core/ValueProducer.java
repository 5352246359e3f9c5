/*
 * Computes one of four values from a TuneData2, chosen by kind. Kind 0 describes the original
 * bytes. Kind 1 gives the firmware for the version id, or UNKNOWN. Kind 2 resolves the calibration
 * id. Any other kind gives a Boolean from a byte-swapped name check.
 */
package com.zalrelia.core;

public final class ValueProducer implements p.a_2 {
    public final int kind;
    public final TuneData2 input;

    public ValueProducer(TuneData2 input, int kind) {
        this.kind = kind;
        this.input = input;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0: {
                q.n_2 namePattern = TuneFileInspector.ms43NamePattern;
                return TuneFileInspector.describeTuneFile(this.input.originalBytes);
            }
            case 1: {
                Firmware firmware;
                FirmwareCompanion companion = Firmware.Companion;
                String version = this.input.getVersion();
                companion.getClass();
                Firmware candidate = FirmwareCompanion.fromId(version);
                // The firmware looked up from the version is kept only when its family matches the
                // descriptor's and the calibration matches. Otherwise UNKNOWN is returned.
                if (candidate.getFamily() == this.input.descriptor.family && this.input.isCalibrationMatch()) {
                    firmware = candidate;
                } else {
                    firmware = null;
                }
                return firmware == null ? Firmware.UNKNOWN : firmware;
            }
            case 2: {
                TuneData2 tuneData = this.input;
                FlashProfile flashProfile = tuneData.descriptor;
                int offset = tuneData.dataOffset;
                String calibrationId = tuneData.calibrationId;
                // MS42 descriptors use the 01 patterns, and every other family uses the 43
                // patterns.
                q.n_2 fullPattern = flashProfile.family == DmeFamily.MS42 ? TuneData2.FILE_NAME_01 : TuneData2.FILE_NAME_43;
                q.n_2 searchPattern = flashProfile.family == DmeFamily.MS42 ? TuneData2.FILE_NAME_01_STRICT : TuneData2.FILE_NAME_43_STRICT;
                w.d_2 exactMatch = fullPattern.c(w.g_2.e0(calibrationId).toString());
                // If the full pattern accepts the calibration id, that form of the id is returned
                // without reading the data.
                if (exactMatch != null) {
                    return w.g_2.e0(calibrationId).toString();
                }
                String text = new String(tuneData.data, w.a_2.e);
                // Searches first in a window of blockSize characters starting at dataOffset,
                // clamped to the text end, and falls back to the whole text. If both searches
                // fail, the calibration id form is returned.
                String substring = text.substring(offset, Math.min(text.length(), flashProfile.blockSize + offset));
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                w.d_2 found = searchPattern.b(substring);
                if (found == null) {
                    found = searchPattern.b(text);
                }
                return found != null ? found.b() : w.g_2.e0(calibrationId).toString();
            }
            default: {
                TuneData2 tuneData = this.input;
                q.n_2 namePattern = TuneData2.FILE_NAME;
                String version = tuneData.getVersion();
                byte[] data = tuneData.data;
                w.d_2 match = namePattern.c(version);
                // The result is true only when the version fails the name pattern and the
                // byte-swapped data then passes the strict pattern. A version that already matches
                // gives false.
                boolean swappedMatches = false;
                if (match == null) {
                    // Swap each byte pair and check the name pattern against the result.
                    int length = data.length & -2;
                    byte[] swapped = new byte[length];
                    int lastIndex = TuneUtil.alignToStep(0, length - 1, 2);
                    if (lastIndex >= 0) {
                        int pos = 0;
                        while (true) {
                            int next = pos + 1;
                            swapped[pos] = data[next];
                            swapped[next] = data[pos];
                            if (pos == lastIndex) {
                                break;
                            }
                            pos += 2;
                        }
                    }
                    String swappedText = new String(swapped, w.a_2.e);
                    swappedMatches = TuneData2.FILE_NAME_STRICT.a(swappedText);
                }
                return Boolean.valueOf(swappedMatches);
            }
        }
    }
}
