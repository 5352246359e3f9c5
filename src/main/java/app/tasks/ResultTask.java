package app.tasks;

import android.app.AlertDialog;

import com.zalrelia.core.HexPair;
import com.zalrelia.core.MssImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/** Small actions: read a flag, dismiss a dialog, run the reload action, list failing checksums, iterate a list */
public final class ResultTask implements p.a_2 {
    public final int kind; public final Object payload;
    public ResultTask(int k, Object p) { kind = k; payload = p; }
    public final Object a() {
        switch (kind) {
            case 0: return ((AtomicBoolean) payload).get();
            case 1: ((AlertDialog) payload).dismiss(); return kotlin.Unit.INSTANCE;
            case 2: {   // run the reload action held in the reference
                        ((p.a_2) ((q.n_2) payload).b).a(); return kotlin.Unit.INSTANCE;
                        }
            case 3: { // failing checksum entries of a copy of the image; boot CPU entries are skipped when isBootBlank holds
                    MssImage img = (MssImage) payload;
                    // The checks run on a copy, so img3 never shares the payload image's byte
                    // array.
                    MssImage img3 = new MssImage(Arrays.copyOf(img.workingBytes, img.workingBytes.length));
                    ArrayList<Object> hits = new ArrayList<>();
                    for (Object o : img3.getChecksums()) {
                                HexPair k = (HexPair) o;
                                // An invalid entry is kept unless it is Boot CPU 1 while
                                // isBootBlank(false) holds, or Boot CPU 2 while
                                // isBootBlank(true) holds; other invalid ids are always
                                // kept.
                                if (!k.isMatch() && (!Objects.equals(k.label, "Boot CPU 1") || !img3.isBootBlank(false))
                                        && (!Objects.equals(k.label, "Boot CPU 2") || !img3.isBootBlank(true))) hits.add(k);
                            }
                    return hits;
                    }
            // Any kind not listed expects an ArrayList payload.
            default: Object src = payload; return ((ArrayList<?>) src).iterator();
        }
    }
}
