package com.zalrelia.core;

/**
 * The places on the drawn E46 cluster that can show a channel: the two big dials beside the tach,
 * the two small dials, the two digital boxes and the four bars of the bottom strip. ClusterView
 * keys its slot maps by these constants.
 */
public enum ClusterGauges$Slot {
    BIG_L,
    BIG_R,
    SMALL_L,
    SMALL_R,
    BOX_L,
    BOX_R,
    BAR_1,
    BAR_2,
    BAR_3,
    BAR_4
}
