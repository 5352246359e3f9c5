package q;

import java.util.Map;
import kotlin.jvm.internal.TypeIntrinsics;

/** kotlin.jvm.internal.TypeIntrinsics under its shortened name. */
public final class q_2 {
    /** TypeIntrinsics.asMutableMap(Object). */
    public static Map a(Object obj) {
        return TypeIntrinsics.asMutableMap(obj);
    }
}
