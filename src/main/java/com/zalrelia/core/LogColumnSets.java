/*
 * Defines ten named lists of log column names, each a fixed group of channels.
 */
package com.zalrelia.core;

import collections.ArrayLists;
import java.util.List;

// Groups of DME log column names
public abstract class LogColumnSets {
    /**
     * The lists overlap: N appears in eight of them, and MAFMES, AFR, TPS and TCO each appear in
     * three, so a change to one name can touch several groups.
     */
    public static final List igAverageColumns = ArrayLists.listOf("N", "IGAAVG", "KNKMIN", "AFR", "MAFMES", "TCO");
    public static final List lambdaColumns = ArrayLists.listOf("AFR", "LAMBDA", "LAM1", "LAM2", "TIADFAC1", "TIADFAC2", "TIADADD1", "TIADADD2", "MAFMES");
    public static final List mafColumns = ArrayLists.listOf("MAF", "MAP", "MAFMES", "TIA", "N", "TPS");
    public static final List tpsColumns = ArrayLists.listOf("TPS", "PVS", "N", "ISAPWMIS");
    public static final List camColumns = ArrayLists.listOf("CAMAVIN", "CAMAVEX", "N", "TOIL");
    public static final List knockColumns = ArrayLists.listOf("KNKMIN", "IGAKNK1", "IGAKNK2", "IGAKNK3", "IGAKNK4", "IGAKNK5", "IGAKNK6", "IGAAVG");
    public static final List afrColumns = ArrayLists.listOf("N", "ISAPWMIS", "TPS", "TCO", "AFR");
    public static final List tcoColumns = ArrayLists.listOf("TCO", "TCOEX", "TOIL", "N");
    public static final List vbColumns = ArrayLists.listOf("VB", "N");
    public static final List boostColumns = ArrayLists.listOf("BOOST", "BOOST_TGT", "MAP", "BCDC", "N");
}
