package r;

import kotlin.jvm.internal.markers.KMutableSet;

/** kotlin.jvm.internal.markers.KMutableSet under its shortened name. */
public interface b_2 extends KMutableSet {
}
