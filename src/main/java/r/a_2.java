package r;

import kotlin.jvm.internal.markers.KMappedMarker;

/** kotlin.jvm.internal.markers.KMappedMarker under its shortened name. */
public interface a_2 extends KMappedMarker {
}
