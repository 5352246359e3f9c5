/*
 * Produces a value on demand through a(), with the kind given at construction choosing what. Some
 * kinds list files from StorageManager folders. Others collect channel ids or channel lists from
 * ColumnRules, TuneUtil, ChannelCatalog, WidebandChannels, ParamDefinitions and FrameUtils, or
 * build id-to-channel maps. One parses a built-in EC public key and one returns the current time.
 * The rest read a static field of another class and return Unit. a() stores nothing in this
 * object, so each call builds its collections anew, and the caller must know which type each kind
 * returns.
 */
package app.tasks;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Channel;
import com.zalrelia.core.ChannelCatalog;
import com.zalrelia.core.ColumnRules;
import com.zalrelia.core.DmeFlasher2;
import com.zalrelia.core.FrameUtils;
import com.zalrelia.core.Mss54Flasher;
import com.zalrelia.core.ParamDefinitions;
import com.zalrelia.core.Section;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.WidebandChannels;
import com.zalrelia.pages.M3FlashPage;
import com.zalrelia.pages.Ms41FlashPages;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.pages.MapEditor;
import com.zalrelia.ui.SkinWebView;

import java.io.File;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ValueTask implements p.a_2 {
    public final int kind;

    public ValueTask(int i) {
        this.kind = i;
    }

    public ValueTask(MainActivity activity, int i) {
        this.kind = i;
    }

    /**
     * Each kind returns a different type, so callers cast the result to what their kind produces.
     * Any kind above 27 takes the default branch.
     */
    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                Set companion = MainActivity.Companion;
                StorageManager storageManager = StorageManager.INSTANCE;
                // listFiles returns null when the folder is missing or cannot be read, and then
                // the fallback e.z.a is returned instead of a list.
                File[] listFiles = StorageManager.getXdfDir().listFiles();
                if (listFiles != null) {
                    ArrayList xdfFiles = new ArrayList();
                    for (File xdfFile : listFiles) {
                        // Only files whose names match ".xdf" under nameEndsWith are kept. They
                        // stay in listFiles order, which the platform does not sort.
                        if (StringUtils.nameEndsWith(xdfFile, "getName(...)", ".xdf", true)) {
                            xdfFiles.add(xdfFile);
                        }
                    }
                    return xdfFiles;
                }
                return e.z.a;
            case 1:
                Set companion2 = MainActivity.Companion;
                StorageManager storageManager2 = StorageManager.INSTANCE;
                // Files from the logs folder are passed first, then those from the recovered
                // folder. Case 2 returns the recovered folder alone.
                return e.q_2.S0(MainActivity.listLogFiles(StorageManager.getLogsDir()), MainActivity.listLogFiles(StorageManager.getRecoveredDir()));
            case 2:
                Set companion3 = MainActivity.Companion;
                StorageManager storageManager3 = StorageManager.INSTANCE;
                return MainActivity.listLogFiles(StorageManager.getRecoveredDir());
            case 3:
                Set companion4 = MainActivity.Companion;
                StorageManager storageManager4 = StorageManager.INSTANCE;
                // walkFiles yields the files under the bins folder, and only those passing
                // isBinFile are kept. Case 4 does the same for the backups folder.
                Iterable sequences = MainActivity.walkFiles(StorageManager.getBinsDir());
                Collection destination = new ArrayList();
                Iterator iterator = sequences.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    File file = (File) next;
                    StorageManager storageManager5 = StorageManager.INSTANCE;
                    if (StorageManager.isBinFile(file)) {
                        destination.add(next);
                    }
                }
                // destination is an ArrayList, so the cast to List always holds.
                return (List) destination;
            case 4:
                Set companion5 = MainActivity.Companion;
                StorageManager storageManager6 = StorageManager.INSTANCE;
                Iterable sequences2 = MainActivity.walkFiles(StorageManager.getBackupsDir());
                Collection destination2 = new ArrayList();
                Iterator iterator2 = sequences2.iterator();
                while (iterator2.hasNext()) {
                    Object next2 = iterator2.next();
                    File file2 = (File) next2;
                    StorageManager storageManager7 = StorageManager.INSTANCE;
                    if (StorageManager.isBinFile(file2)) {
                        destination2.add(next2);
                    }
                }
                return (List) destination2;
            case 5:
                Set companion6 = MainActivity.Companion;
                // Returns Unit. MainActivity.Companion is a Set and not a compile-time constant,
                // so reading it makes the JVM initialize MainActivity's statics if that has not
                // yet happened.
                return kotlin.Unit.INSTANCE;
            case 6:
                Iterable list = ColumnRules.channels;
                ArrayList arrayList = new ArrayList(e.s.v0(list));
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    arrayList.add(((Channel) it.next()).channelId);
                }
                // The ids of ColumnRules.channels are collected in iteration order and then passed
                // to e.q_2.g1.
                return e.q_2.g1(arrayList);
            case 7:
                return TuneUtil.buildSensorList();
            case 8:
                // The value of ms40Ids.a() is cast to a List of Channel, and its ids are then
                // collected as in case 6.
                Iterable<Channel> iterable = (List) ChannelCatalog.ms40Ids.a();
                ArrayList arrayList2 = new ArrayList(e.s.v0(iterable));
                for (Channel channel : iterable) {
                    arrayList2.add(channel.channelId);
                }
                return e.q_2.g1(arrayList2);
            case 9:
                Section section = DmeFlasher2.programRegion;
                // Follows the same pattern as case 5, reading DmeFlasher2.programRegion before
                // returning Unit.
                return kotlin.Unit.INSTANCE;
            case 10:
                try {
                    // The fixed Base64 text is read as an X.509 SubjectPublicKeyInfo and turned
                    // into an EC public key. Any failure, such as a bad encoding or a missing EC
                    // provider, leaves through sneakyThrow as the original exception.
                    byte[] decode = Base64.getDecoder().decode("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEo4TbwExjjk0mlzCmz8irEh5flbiv5nR8S5LQSukAkR/2VSmaPz/X6P5Uez8qfy9wxq4+ujUMJ7Xa21QPl/guEQ==");
                    KeyFactory keyFactory = KeyFactory.getInstance("EC");
                    X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decode);
                    return keyFactory.generatePublic(x509EncodedKeySpec);
                } catch (Exception ex) {
                    throw sneakyThrow(ex);
                }
            case 11:
                // Keeps only the channels with isFlag set, drawn from ColumnRules.channels and the
                // sensor list, then collects their ids. Case 12 does the same without the final
                // step involving "GEARC" and "GEAR".
                Iterable plus = e.q_2.S0(ColumnRules.channels, TuneUtil.buildSensorList());
                Collection destination3 = new ArrayList();
                for (Object obj : plus) {
                    if (((Channel) obj).isFlag) {
                        destination3.add(obj);
                    }
                }
                List<Channel> list2 = (List) destination3;
                ArrayList arrayList3 = new ArrayList(e.s.v0(list2));
                for (Channel ch : list2) {
                    arrayList3.add(ch.channelId);
                }
                return e.j0.m0(e.q_2.g1(arrayList3), e.j0.n0(new String[]{"GEARC", "GEAR"}));
            case 12:
                Iterable plus2 = e.q_2.S0(ColumnRules.channels, TuneUtil.buildSensorList());
                Collection destination4 = new ArrayList();
                for (Object obj2 : plus2) {
                    if (((Channel) obj2).isFlag) {
                        destination4.add(obj2);
                    }
                }
                List<Channel> list3 = (List) destination4;
                ArrayList arrayList4 = new ArrayList(e.s.v0(list3));
                for (Channel ch2 : list3) {
                    arrayList4.add(ch2.channelId);
                }
                return e.q_2.g1(arrayList4);
            case 13:
                Iterable iterable2 = ColumnRules.channels;
                // The map's initial capacity comes from e.e0.o0 applied to the channel count, and
                // is never below 16. Cases 16 and 18 build the same map.
                int mapCapacity = e.e0.o0(e.s.v0(iterable2));
                if (mapCapacity < 16) {
                    mapCapacity = 16;
                }
                LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity);
                for (Object obj3 : iterable2) {
                    // LinkedHashMap keeps insertion order. A later channel with the same id
                    // replaces the stored value but keeps the first one's position.
                    linkedHashMap.put(((Channel) obj3).channelId, obj3);
                }
                return linkedHashMap;
            case 14:
                d.d_2 lazyValue = WidebandChannels.lowFilter;
                List<String> list4 = WidebandChannels.channelNames;
                // toArray(new String[0]) allocates an array of the right size, and Arrays.copyOf
                // passes lookupChannels a separate copy as its varargs.
                String[] channelNames = (String[]) list4.toArray(new String[0]);
                // Case 14 passes the channels named in channelNames, fanDutyChannel and the
                // channels named in stateNames to the e.q_2 helpers. Case 15 uses the
                // "LSDOWNINPUT2" lookup in place of the state names.
                ArrayList collection = e.q_2.T0(WidebandChannels.lookupChannels(Arrays.copyOf(channelNames, channelNames.length)), WidebandChannels.fanDutyChannel);
                String[] stateNames = (String[]) WidebandChannels.stateNames.toArray(new String[0]);
                return e.q_2.S0(collection, WidebandChannels.lookupChannels(Arrays.copyOf(stateNames, stateNames.length)));
            case 15:
                d.d_2 lazyValue3 = WidebandChannels.lowFilter;
                List<String> list5 = WidebandChannels.channelNames;
                String[] channelNames2 = (String[]) list5.toArray(new String[0]);
                return e.q_2.T0(e.q_2.S0(WidebandChannels.lookupChannels(Arrays.copyOf(channelNames2, channelNames2.length)), WidebandChannels.lookupChannels("LSDOWNINPUT2")), WidebandChannels.fanDutyChannel);
            case 16:
                Iterable iterable3 = ColumnRules.channels;
                int mapCapacity2 = e.e0.o0(e.s.v0(iterable3));
                if (mapCapacity2 < 16) {
                    mapCapacity2 = 16;
                }
                LinkedHashMap linkedHashMap2 = new LinkedHashMap(mapCapacity2);
                for (Object obj4 : iterable3) {
                    linkedHashMap2.put(((Channel) obj4).channelId, obj4);
                }
                return linkedHashMap2;
            case 17:
                Iterable asList = e.o.n0(new String[]{"N", "VS", "VS_MPH", "PVS", "TPS", "BOOST", "MAP", "AMP", "MAF", "MAFMES", "AFR", "LAMBDA", "AFTARGET", "LAM1", "LAM2", "TIBANK1", "INJDC", "IGA1", "TCO", "TOIL", "TIA", "CAMAVIN", "CAMAVEX", "VB", "DTMLINPUT", "GEAR"});
                ArrayList arrayList5 = new ArrayList(e.s.v0(asList));
                for (Object obj5 : asList) {
                    // Each of the 26 ids is resolved, in list order, against the map from
                    // ParamDefinitions.LOOKUP.a() through e.e0.m0.
                    arrayList5.add((Channel) e.e0.m0((Map) ParamDefinitions.LOOKUP.a(), (String) obj5));
                }
                // Seventeen more parameters are created directly. Each call gives an id, a label,
                // a group, a unit, a lower and an upper bound (for example 0.6 to 1.4 for the
                // lambda entries), an int count, an optional Double and a final int.
                return e.q_2.S0(arrayList5, e.o.n0(new Channel[]{ParamDefinitions.createParam("LAMBDA_TGT", "Lambda target", "Fuel", "λ", 0.6d, 1.4d, 3, (Double) null, 896), ParamDefinitions.createParam("LAMBDA_B2", "Lambda B2 (DME)", "Fuel", "λ", 0.6d, 1.4d, 3, Double.valueOf(0.89d), 640), ParamDefinitions.createParam("AFR_B2", "AFR B2 (DME)", "Fuel", "AFR", 8.0d, 20.0d, 2, Double.valueOf(13.0d), 640), ParamDefinitions.createParam("LAMBDA_TGT_B2", "Lambda target B2", "Fuel", "λ", 0.6d, 1.4d, 3, (Double) null, 896), ParamDefinitions.createParam("LOADCALC", "Calculated load", "Air", "%", 0.0d, 100.0d, 1, (Double) null, 896), ParamDefinitions.createParam("RL", "Relative load", "Air", "%", 0.0d, 200.0d, 1, (Double) null, 896), ParamDefinitions.createParam("MAFV", "MAF sensor voltage", "Air", "V", 0.0d, 5.0d, 3, (Double) null, 896), ParamDefinitions.createParam("FUELP", "Fuel pressure", "Fuel", "kPa", 0.0d, 800.0d, 0, (Double) null, 960), ParamDefinitions.createParam("TCAT1", "Temp after cat B1", "Temps", "°C", 0.0d, 1000.0d, 0, (Double) null, 960), ParamDefinitions.createParam("TCAT2", "Temp after cat B2", "Temps", "°C", 0.0d, 1000.0d, 0, (Double) null, 960), ParamDefinitions.createParam("KNKV1", "Knock sensor cyl 1", "Ignition", "V", 0.0d, 5.0d, 3, (Double) null, 896), ParamDefinitions.createParam("KNKV2", "Knock sensor cyl 2", "Ignition", "V", 0.0d, 5.0d, 3, (Double) null, 896), ParamDefinitions.createParam("KNKV3", "Knock sensor cyl 3", "Ignition", "V", 0.0d, 5.0d, 3, (Double) null, 896), ParamDefinitions.createParam("KNKV4", "Knock sensor cyl 4", "Ignition", "V", 0.0d, 5.0d, 3, (Double) null, 896), ParamDefinitions.createParam("KNKV5", "Knock sensor cyl 5", "Ignition", "V", 0.0d, 5.0d, 3, (Double) null, 896), ParamDefinitions.createParam("KNKV6", "Knock sensor cyl 6", "Ignition", "V", 0.0d, 5.0d, 3, (Double) null, 896), ParamDefinitions.createParam("SAFINPUT", "Secondary air sensor", "Inputs", "V", 0.0d, 5.0d, 3, (Double) null, 896)}));
            case 18:
                Iterable iterable4 = ColumnRules.channels;
                int mapCapacity3 = e.e0.o0(e.s.v0(iterable4));
                if (mapCapacity3 < 16) {
                    mapCapacity3 = 16;
                }
                LinkedHashMap linkedHashMap3 = new LinkedHashMap(mapCapacity3);
                for (Object obj6 : iterable4) {
                    linkedHashMap3.put(((Channel) obj6).channelId, obj6);
                }
                return linkedHashMap3;
            case 19:
                Iterable asList2 = e.o.n0(new String[]{"BOOST_TGT", "MAPREQ", "BCDC", "IGA2", "IGA3", "IGA4", "IGA5", "IGA6", "KNKMIN", "IGAKNKAVG", "IGAKNK1", "IGAKNK2", "IGAKNK3", "IGAKNK4", "IGAKNK5", "IGAKNK6"});
                ArrayList arrayList6 = new ArrayList();
                Iterator it2 = asList2.iterator();
                while (it2.hasNext()) {
                    // primaryFilter.a() is called again for each id, and ids absent from that map
                    // are skipped, so fewer than 16 may remain. Nine MS45V channels built with
                    // newChannel are then added.
                    Channel channel2 = (Channel) ((Map) FrameUtils.primaryFilter.a()).get((String) it2.next());
                    if (channel2 != null) {
                        arrayList6.add(channel2);
                    }
                }
                return e.q_2.S0(arrayList6, e.o.n0(new Channel[]{FrameUtils.newChannel("MS45V_SDAF", "MS45V airflow (SD or MAF)", "Air", "kg/h", 1500.0d, 128), FrameUtils.newChannel("MS45V_VE", "MS45V VE", "Air", "%", 150.0d, 128), FrameUtils.newChannel("MS45V_NMAX", "Engine speed limit in use", "Engine", "rpm", 8000.0d, 192), FrameUtils.newChannel("MS45V_MAP_IDX", "Map in use", "MS45V", "-", 2.0d, 192), FrameUtils.newChannel("MS45V_LC", "Launch control", "MS45V", "", 1.0d, 64), FrameUtils.newChannel("MS45V_NLS", "No-lift shift", "MS45V", "", 1.0d, 64), FrameUtils.newChannel("MS45V_OB", "Overboost cut", "MS45V", "", 1.0d, 64), FrameUtils.newChannel("MS45V_SL", "Shift light", "MS45V", "", 1.0d, 64), FrameUtils.newChannel("MS45V_SD", "Speed density on", "MS45V", "", 1.0d, 64)}));
            case 20:
                List calibrations = Mss54Flasher.calibrations;
                return kotlin.Unit.INSTANCE;
            case 21:
                // Returns wall-clock milliseconds since the epoch, boxed as a Long.
                return Long.valueOf(System.currentTimeMillis());
            case 22:
                return kotlin.Unit.INSTANCE;
            case 23:
                List widebandInputs = MainScreen.widebandInputs;
                return kotlin.Unit.INSTANCE;
            case 24:
                return TuneUtil.buildSensorList();
            case 25:
                int defaultIndex = MapEditor.defaultIndex;
                return kotlin.Unit.INSTANCE;
            case 26:
                List items = Ms41FlashPages.sections;
                return kotlin.Unit.INSTANCE;
            case 27:
                List list7 = M3FlashPage.instructionSections;
                return kotlin.Unit.INSTANCE;
            default:
                int stateIdle = SkinWebView.STATE_IDLE;
                return kotlin.Unit.INSTANCE;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, with no run-time effect, so the original
        // exception is thrown as is. The RuntimeException return type exists only so the caller
        // can write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
