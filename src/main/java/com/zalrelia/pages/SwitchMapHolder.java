/*
 * Lookup tables that turn the ordinal of each MapEditor$Stat, MapEditor$VeSource and
 * MapEditor$VeScope constant into a fixed case number starting at 1. The tables are filled once,
 * when the class initialises.
 */
package com.zalrelia.pages;

public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$com$zalrelia$pages$MapEditor$Stat;
    public static final int[] $SwitchMap$com$zalrelia$pages$MapEditor$VeSource;
    public static final int[] $SwitchMap$com$zalrelia$pages$MapEditor$VeScope;

    static {
        // The table is sized from the enum at run time, and a constant with no entry keeps 0.
        int[] stat = new int[MapEditor$Stat.values().length];
        try {
            stat[MapEditor$Stat.AVG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stat[MapEditor$Stat.LAST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stat[MapEditor$Stat.MIN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            stat[MapEditor$Stat.MAX.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            stat[MapEditor$Stat.COUNT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$pages$MapEditor$Stat = stat;
        int[] veSource = new int[MapEditor$VeSource.values().length];
        try {
            veSource[MapEditor$VeSource.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            veSource[MapEditor$VeSource.AFR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            veSource[MapEditor$VeSource.TRIM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$pages$MapEditor$VeSource = veSource;
        int[] veScope = new int[MapEditor$VeScope.values().length];
        try {
            veScope[MapEditor$VeScope.ALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            veScope[MapEditor$VeScope.SEL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            veScope[MapEditor$VeScope.ROWS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$pages$MapEditor$VeScope = veScope;
    }
}
