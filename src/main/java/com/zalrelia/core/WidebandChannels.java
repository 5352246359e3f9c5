package com.zalrelia.core;

import app.tasks.ValueTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MS42 live data (the 2C 10 block and the RAM reads): the temperature scale, the channels both
 * sources log, and the values derived from the decoded ones (boost, averages, duty, wideband).
 */
public final class WidebandChannels {

    /** The known channels by id (a LinkedHashMap of Channel), built on first use. */
    public static final d.d_2 lowFilter = new d.d_2(new ValueTask(13));

    /** Channels of the MS42X block source: channelNames, fan duty and stateNames. */
    public static final d.d_2 blockChannels = new d.d_2(new ValueTask(14));

    /** Channels of the MS42 RAM source: channelNames, the second downstream O2 input and fan duty. */
    public static final d.d_2 ramChannels = new d.d_2(new ValueTask(15));

    /** Ids of the value channels both MS42 sources decode or derive, in display order. */
    public static final List<String> channelNames = e.o.n0(new String[]{
            "N", "VS", "VS_MPH", "PVS", "TPS", "BOOST", "MAP", "AMP", "MAF", "MAFMES", "MAFTI", "MAFIGA",
            "MAFIVVT", "MAFMMV", "AFR", "LAMBDA", "LAM1", "LAM2", "TIBANK1", "TIBANK2", "TIAVG", "INJDC",
            "ACTIVEVE", "RONADFAC", "IGAAVG", "IGA1", "IGA2", "IGA3", "IGA4", "IGA5", "IGA6", "KNKMIN",
            "IGAKNKAVG", "IGAKNK1", "IGAKNK2", "IGAKNK3", "IGAKNK4", "IGAKNK5", "IGAKNK6", "TCO", "TOIL",
            "TIA", "TCOEX", "CAMAVIN", "CAMAVEX", "ISAPWMIS", "VB", "TQITQR", "LSDOWNINPUT1"});

    /** Ids of the status flags the MS42X block carries. */
    public static final List<String> stateNames = e.o.n0(new String[]{
            "ISSTATE", "PLSTATE", "FLSTATE", "STSTATE", "PUSTATE", "PUCSTATE", "BTSSTATE", "BLSSTATE",
            "CSSTATE", "CRUSWISTATE", "ACCINSTATE", "DRISTATE", "LAMCTRL1", "LAMCTRL2", "EFPRLYSTATE",
            "EFSTATE", "TENGSTATE", "TQINTVASR", "VIMSTATE", "MILSTATE", "EMLSTATE", "CHSTATE",
            "VANOSPASSIVE", "VANOSREADY", "VANOSACTIVE"});

    /** Radiator fan duty (FANDC, 0..100 %), which only the MS42 sources log. */
    public static final Channel fanDutyChannel =
            new Channel("FANDC", "Fan duty", "Temps", "%", 0.0, 100.0, 0, null, null, null, false, 960);

    private WidebandChannels() {
    }

    /** Degrees Celsius of an MS42 temperature byte: 190.5/255 per count from -48 (raw 64 is 0 °C). */
    public static double rawToCelsius(int raw) {
        return raw * 0.747058824 - 48.0;
    }

    /** The known channels with these ids, in the order given; unknown ids are left out. */
    public static List<Channel> lookupChannels(String... ids) {
        Map byId = (Map) lowFilter.a();
        ArrayList<Channel> out = new ArrayList<>(ids.length);
        for (String id : ids) {
            Channel channel = (Channel) byId.get(id);
            if (channel != null) {
                out.add(channel);
            }
        }
        return out;
    }

    /**
     * Adds the values computed from decoded ones: BOOST (psi, from MAP and AMP), VS_MPH, TIAVG and
     * INJDC (from the injection times and rpm), IGAAVG, IGAKNKAVG and KNKMIN (from the six
     * cylinders), and AFR and LAMBDA from the wideband's input voltage. Values whose inputs are
     * missing are left out; with WidebandInput.NONE there is no AFR or LAMBDA.
     */
    public static void deriveChannels(Map values, WidebandInput input, WidebandCalibration cal, double stoich) {
        Double map = (Double) values.get("MAP");
        Double amp = (Double) values.get("AMP");
        if (map != null && amp != null) {
            values.put("BOOST", Double.valueOf((map.doubleValue() - amp.doubleValue()) * 0.145038));
        }
        Double vs = (Double) values.get("VS");
        if (vs != null) {
            values.put("VS_MPH", Double.valueOf(vs.doubleValue() * 0.621371));
        }
        Double ti1 = (Double) values.get("TIBANK1");
        Double ti2 = (Double) values.get("TIBANK2");
        if (ti1 != null || ti2 != null) {
            double a = ti1 != null ? ti1.doubleValue() : ti2.doubleValue();
            double b = ti2 != null ? ti2.doubleValue() : a;
            values.put("TIAVG", Double.valueOf((a + b) / 2.0));
            Double rpm = (Double) values.get("N");
            if (rpm != null) {
                // ti × rpm / 1200 is percent duty over two crank revolutions; the larger bank counts.
                values.put("INJDC", Double.valueOf(Math.min(200.0, Math.max(0.0, Math.max(a, b) * rpm.doubleValue() / 1200.0))));
            }
        }
        double igaSum = 0.0;
        double knkSum = 0.0;
        double knkMin = Double.MAX_VALUE;
        int igaCount = 0;
        int knkCount = 0;
        for (int cylinder = 1; cylinder <= 6; cylinder++) {
            Double iga = (Double) values.get("IGA" + cylinder);
            if (iga != null) {
                igaSum += iga.doubleValue();
                igaCount++;
            }
            Double knk = (Double) values.get("IGAKNK" + cylinder);
            if (knk != null) {
                knkSum += knk.doubleValue();
                knkMin = Math.min(knkMin, knk.doubleValue());
                knkCount++;
            }
        }
        if (igaCount > 0) {
            values.put("IGAAVG", Double.valueOf(igaSum / igaCount));
        }
        if (knkCount > 0) {
            values.put("IGAKNKAVG", Double.valueOf(knkSum / knkCount));
            values.put("KNKMIN", Double.valueOf(knkMin));
        }
        if (input != WidebandInput.NONE) {
            Double volts = (Double) values.get(input.getChannelId());
            if (volts != null) {
                double afr = cal.afrFromVoltage(volts.doubleValue());
                values.put("AFR", Double.valueOf(afr));
                values.put("LAMBDA", Double.valueOf(afr / stoich));
            }
        }
    }
}
