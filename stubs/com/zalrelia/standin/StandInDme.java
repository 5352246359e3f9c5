package com.zalrelia.standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for a car's engine computer (DME) on its K-line, for the Wi-Fi K-line adapter in front
 * of it, and for the line behind the USB cable (a device is not rebuilt here; this lets the code
 * run). The DME holds a memory image given to it and answers from it:
 * <ul>
 * <li>DS2 ({@code [addr][len][cmd][data][xor]}, to 0x12, heard at its DS2 speed, 9600 8E1 until a
 * {@code 91} switch): {@code 00} ident (A0 + the ident text given), {@code 06 a3 a2 a1 a0 n}
 * memory read from the image (A0 + n bytes), {@code 91 b2 b1 b0 ss} speed switch to 9600 or 125000
 * (answered at the old speed), the flash unlock {@code 90} and the flash operations {@code 07}
 * (check, erase, write, finish; see ds2FlashOperation), the fault memory it is given ({@code 04}
 * read, {@code 05} clear), EWS ({@code 6D} status, {@code 6C} start value reset, and the EWS box at
 * 0x44 answering {@code 67}), stock live logging from its memory ({@code 0B 01} address list,
 * {@code 0B 00} one sample) and adaptation resets ({@code 43 m1 m2}, recorded); A2 for reads outside the image or in a
 * refused range, for writes there or onto bytes not erased, for flash operations before the
 * unlock, and for anything else.</li>
 * <li>KWP (KwpCodec framing: KWP2000* {@code B8 12 F1 len .. xor} heard at 9600 8E1, BMW-FAST
 * {@code 8n 12 F1 .. sum} heard at 115200 8N1; answered from 12 to F1 in the same framing):
 * {@code 1A xx} ident ({@code 5A xx} + the ident text), {@code 23 seg a2 a1 a0 n} memory read
 * ({@code 63} + n bytes of that segment; the image is segment 2), {@code 27 01} seed and
 * {@code 27 02 key} (the key is the seed), {@code 10 85} programming session once unlocked and
 * {@code 10 81} normal session, the fault memory it is given ({@code 18} read, {@code 17} one
 * code's details, {@code 14} clear), live data ({@code 2C F0} defines a record from the values it
 * measures by common identifier, {@code 21 F0} reads it), the EWS state ({@code 21 49} status, {@code 21 06} lock); negative {@code 7F sid nrc} otherwise (31 out of range, 22 refused
 * range, 35 wrong key, 33 locked, 12 bad argument, 11 service not supported).</li>
 * </ul>
 * A DS2 DME stays silent to KWP frames and a KWP DME to DS2 frames, as the real ones do. The line
 * echoes every byte sent on it (a K-line does), before the DME's answer. {@link #listen} makes it
 * the Wi-Fi adapter on loopback: raw bytes on the data port, text lines on the next port
 * ({@code BAUD n} → {@code OK n}, {@code PARITY E|N} → {@code OK E|N}, {@code INFO} → one line).
 * {@link #attachUsb} makes it the peer of the usb-serial stand-in's port for a USB device name.
 */
public final class StandInDme implements Closeable {
    /** Which protocol the DME speaks. */
    public enum Protocol { DS2, KWP }

    /** The DME's address, and the tester's in KWP. */
    private static final int DME = 0x12;
    private static final int TESTER = 0xF1;
    /** The EWS box on the same line (DS2). */
    private static final int EWS_BOX = 0x44;
    /** usb-serial parity numbers: none and even. */
    public static final int PARITY_NONE = 0;
    public static final int PARITY_EVEN = 2;
    /** A partial frame older than this (no byte for this long) is noise and dropped. */
    private static final long FRAME_GAP_MS = 100;

    private static final Map<String, StandInDme> USB_ATTACHED = new ConcurrentHashMap<>();

    private final Protocol protocol;
    private final byte[] ident;
    private final Map<Integer, byte[]> segments = new ConcurrentHashMap<>();
    private final List<int[]> refused = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> heard = Collections.synchronizedList(new ArrayList<>());
    private final KLine line = new KLine();
    private volatile boolean answering = true;
    /** KWP: a right key was sent after the seed (securityAccess). */
    private volatile boolean unlocked;
    /** The DME's DS2 speed; 91 switches it. */
    private int ds2Baud = 9600;
    /** DS2 flash: the seed of the unlock, whether a right key came, and the areas erased since. */
    private static final byte[] FLASH_SEED = {0x5E, (byte) 0xED, 0x12, 0x34};
    private volatile boolean flashUnlocked;
    private final List<int[]> erased = Collections.synchronizedList(new ArrayList<>());
    /** DS2 fault memory: 10-byte records (code, status, MIL flags, 5 environment bytes, counter). */
    private final List<byte[]> faults = Collections.synchronizedList(new ArrayList<>());
    private volatile int faultCounter;
    /**
     * EWS: whether the DME's stored code matches the EWS box's, whether it holds a code at all,
     * and whether a start value came from the box since key-on.
     */
    private volatile boolean ewsPaired = true;
    private volatile boolean ewsCodeStored = true;
    private volatile boolean startValueSeen = true;
    /** DS2 stock logging: the [address, size] list of the last "0B 01" definition. */
    private final List<int[]> loggedAddresses = Collections.synchronizedList(new ArrayList<>());
    /** KWP live data: measured values by common identifier, and the record that 2C F0 defined from them. */
    private final Map<Integer, byte[]> measurements = new ConcurrentHashMap<>();
    private final List<int[]> liveRecord = Collections.synchronizedList(new ArrayList<>());
    /** Adaptation resets received ("43 m1 m2"), as m1 << 8 | m2. */
    private final List<Integer> adaptationResets = Collections.synchronizedList(new ArrayList<>());

    private ServerSocket dataServer;
    private ServerSocket controlServer;
    private volatile Socket currentData;

    /**
     * A DME speaking protocol, with image as its memory (DS2: index = DME address; KWP: segment 2)
     * and ident as the text its ident answer carries (DS2: part number in characters 0-6, HW 7-8,
     * SW 11-12, week 13-14, year 15-16; KWP: part number in 0-6, the rest after it).
     */
    public StandInDme(Protocol protocol, byte[] image, String ident) {
        this.protocol = protocol;
        this.ident = ident.getBytes(StandardCharsets.ISO_8859_1);
        segments.put(protocol == Protocol.KWP ? 2 : 0, image.clone());
    }

    /** The same, with the image read from a file. */
    public static StandInDme fromFile(Protocol protocol, String path, String ident) throws IOException {
        return new StandInDme(protocol, Files.readAllBytes(Paths.get(path)), ident);
    }

    /** A copy of a memory segment as it is now (DS2: 0, KWP: 2 for the image), or null. */
    public byte[] segment(int segment) {
        byte[] mem = segments.get(segment);
        return mem == null ? null : mem.clone();
    }

    /** KWP only: another memory segment (e.g. 0, the MPC image). */
    public StandInDme putSegment(int segment, byte[] data) {
        segments.put(segment, data.clone());
        return this;
    }

    /** Reads that touch [from, to) (any segment) are refused (DS2 A2, KWP 7F 23 22). */
    public StandInDme refuse(int from, int to) {
        refused.add(new int[]{from, to});
        return this;
    }

    /**
     * A fault record in the fault memory (DS2: 10 bytes; KWP: code high, code low, status and its
     * environment bytes), and the counter DS2 records are measured against.
     */
    public StandInDme addFault(int counter, byte[] record) {
        faultCounter = counter;
        faults.add(record.clone());
        return this;
    }

    /** The fault records held now. */
    public List<byte[]> faults() {
        synchronized (faults) {
            return new ArrayList<>(faults);
        }
    }

    /** DS2 EWS state: paired (codes match) and whether the box has sent a start value since key-on. */
    public StandInDme setEws(boolean paired, boolean startValueSeen) {
        ewsPaired = paired;
        this.startValueSeen = startValueSeen;
        return this;
    }

    /** Sets memory bytes of a segment (DS2: 0), e.g. the RAM cells live data is read from. */
    public StandInDme poke(int segment, int address, byte... bytes) {
        System.arraycopy(bytes, 0, segments.get(segment), address, bytes.length);
        return this;
    }

    /** KWP: the value the DME measures under a common identifier (e.g. 0x4111), big-endian. */
    public StandInDme setMeasurement(int id, byte... value) {
        measurements.put(id, value.clone());
        return this;
    }

    /** The adaptation resets asked for, as m1 << 8 | m2 each. */
    public List<Integer> adaptationResets() {
        synchronized (adaptationResets) {
            return new ArrayList<>(adaptationResets);
        }
    }

    /** false: the DME hears but answers nothing (ignition off); the line still echoes. */
    public void setAnswering(boolean on) {
        answering = on;
    }

    /** Every frame the DME heard addressed to it, in order (copies). */
    public List<byte[]> heard() {
        synchronized (heard) {
            return new ArrayList<>(heard);
        }
    }

    /** The K-line this DME sits on. */
    public KLine line() {
        return line;
    }

    /** Makes this DME the peer of the usb-serial stand-in's port for the USB device of that name. */
    public StandInDme attachUsb(String deviceName) {
        USB_ATTACHED.put(deviceName, this);
        return this;
    }

    /** The stand-in DME attached for a USB device name, or null (a real device). */
    public static StandInDme attachedTo(String deviceName) {
        return deviceName == null ? null : USB_ATTACHED.get(deviceName);
    }

    /**
     * Listens on loopback as the Wi-Fi adapter: dataPort carries raw line bytes, dataPort + 1 the
     * control lines (the ports WifiLinks uses are 35000 and 35001).
     */
    public StandInDme listen(int dataPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        dataServer = new ServerSocket(dataPort, 8, loopback);
        try {
            controlServer = new ServerSocket(dataPort + 1, 8, loopback);
        } catch (IOException e) {
            dataServer.close();
            throw e;
        }
        daemon("stand-in adapter data", () -> acceptLoop(dataServer, true));
        daemon("stand-in adapter control", () -> acceptLoop(controlServer, false));
        daemon("stand-in adapter tx", this::dataOut);
        return this;
    }

    /** Stops listening, closes the adapter's connections and detaches from USB. */
    @Override
    public void close() throws IOException {
        USB_ATTACHED.values().removeIf(d -> d == this);
        Socket data = currentData;
        currentData = null;
        if (data != null) data.close();
        if (dataServer != null) dataServer.close();
        if (controlServer != null) controlServer.close();
    }

    /** Starts the Wi-Fi adapter on 35000/35001 with an image file: IMAGE IDENT [DS2|KWP] [PORT]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StandInDme IMAGE IDENT [DS2|KWP] [DATA_PORT]");
            System.exit(2);
        }
        Protocol protocol = args.length > 2 ? Protocol.valueOf(args[2]) : Protocol.DS2;
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 35000;
        fromFile(protocol, args[0], args[1]).listen(port);
        System.out.println("Stand-in DME (" + protocol + ") listening on 127.0.0.1:" + port + " and :" + (port + 1));
        Thread.currentThread().join();
    }

    private static void daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop(ServerSocket server, boolean data) {
        while (!server.isClosed()) {
            try {
                Socket sock = server.accept();
                sock.setTcpNoDelay(true);
                if (data) {
                    Socket old = currentData;
                    currentData = sock;
                    if (old != null) old.close();
                    line.clearInput();
                    daemon("stand-in adapter rx", () -> dataIn(sock));
                } else {
                    daemon("stand-in adapter lines", () -> control(sock));
                }
            } catch (IOException e) {
                // closed while waiting, or one failed connection: the loop condition decides
            }
        }
    }

    /** Bytes from the app onto the line. */
    private void dataIn(Socket sock) {
        byte[] buf = new byte[512];
        try (InputStream in = sock.getInputStream()) {
            int n;
            while ((n = in.read(buf)) > 0) {
                line.write(Arrays.copyOf(buf, n));
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    /** Bytes from the line to the adapter's current connection, while the adapter listens. */
    private void dataOut() {
        byte[] buf = new byte[512];
        while (!dataServer.isClosed()) {
            int n = line.read(buf, 200);
            Socket sock = currentData;
            if (n <= 0 || sock == null) continue;
            try {
                OutputStream out = sock.getOutputStream();
                out.write(buf, 0, n);
                out.flush();
            } catch (IOException e) {
                // the app closed the connection; these bytes had nobody to go to
            }
        }
    }

    /** The adapter's control lines. */
    private void control(Socket sock) {
        try (Socket s = sock;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = s.getOutputStream();
            String cmd;
            while ((cmd = in.readLine()) != null) {
                out.write((controlReply(cmd.trim()) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private String controlReply(String cmd) {
        String[] parts = cmd.split("\\s+");
        String word = parts[0].toUpperCase();
        if (word.equals("BAUD") && parts.length == 2) {
            try {
                int baud = Integer.parseInt(parts[1]);
                if (baud >= 300 && baud <= 1000000) {
                    line.setParameters(baud, line.parity());
                    return "OK " + baud;
                }
            } catch (NumberFormatException e) {
                // answered below
            }
            return "ERR baud " + parts[1];
        }
        if (word.equals("PARITY") && parts.length == 2 && (parts[1].equals("E") || parts[1].equals("N"))) {
            line.setParameters(line.baud(), parts[1].equals("E") ? PARITY_EVEN : PARITY_NONE);
            return "OK " + parts[1];
        }
        if (word.equals("INFO")) {
            return "stand-in K-line adapter, " + line.baud() + " 8" + (line.parity() == PARITY_EVEN ? "E" : "N") + "1";
        }
        return "ERR " + cmd;
    }

    /**
     * The K-line: what is written is echoed back, and the DME answers whole frames it hears at its
     * speed and parity. Bytes to be read queue up until read or cleared.
     */
    public final class KLine {
        private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
        private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        private int baud = 9600;
        private int parity = PARITY_EVEN;
        private long lastByteAt;

        public synchronized int baud() {
            return baud;
        }

        public synchronized int parity() {
            return parity;
        }

        /** The line's speed and parity (usb-serial numbers); a change drops a partial frame. */
        public synchronized void setParameters(int baud, int parity) {
            if (baud != this.baud || parity != this.parity) frame.reset();
            this.baud = baud;
            this.parity = parity;
        }

        /** Drops what is waiting to be read. */
        public synchronized void clearInput() {
            rx.reset();
        }

        /** Sends bytes on the line: they come back as echo, then any answer of the DME. */
        public synchronized void write(byte[] bytes) {
            rx.write(bytes, 0, bytes.length);
            long now = System.currentTimeMillis();
            if (now - lastByteAt > FRAME_GAP_MS) frame.reset();
            lastByteAt = now;
            frame.write(bytes, 0, bytes.length);
            byte[] reply;
            while ((reply = nextAnswer()) != null) {
                if (reply.length > 0) rx.write(reply, 0, reply.length);
            }
            notifyAll();
        }

        /** Waits up to timeoutMs for bytes, then returns how many were put into dest (0 if none). */
        public synchronized int read(byte[] dest, int timeoutMs) {
            long deadline = System.currentTimeMillis() + Math.max(timeoutMs, 1);
            while (rx.size() == 0) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return 0;
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            byte[] all = rx.toByteArray();
            int n = Math.min(dest.length, all.length);
            System.arraycopy(all, 0, dest, 0, n);
            rx.reset();
            rx.write(all, n, all.length - n);
            return n;
        }

        /**
         * Takes the next whole frame from the bytes heard and returns the DME's answer (empty when it
         * does not answer that frame), or null when no whole frame is there yet. Bytes that cannot
         * start a frame are dropped one by one.
         */
        private byte[] nextAnswer() {
            byte[] buf = frame.toByteArray();
            while (buf.length > 0) {
                int size = frameSize(buf);
                if (size == 0) {
                    frame.reset();
                    frame.write(buf, 0, buf.length);
                    return null;
                }
                if (size < 0) {
                    buf = Arrays.copyOfRange(buf, 1, buf.length);
                    continue;
                }
                byte[] one = Arrays.copyOf(buf, size);
                frame.reset();
                frame.write(buf, size, buf.length - size);
                return answer(one, baud, parity);
            }
            frame.reset();
            return null;
        }
    }

    /** Size of the whole frame at the start of buf, 0 if more bytes are needed, -1 if none starts there. */
    private static int frameSize(byte[] buf) {
        int b0 = buf[0] & 0xFF;
        if ((b0 & 0xC0) == 0x80) {
            int header = b0 == 0xB8 || (b0 & 0x3F) == 0 ? 4 : 3;
            if (buf.length < header) return 0;
            int n = header == 4 ? buf[3] & 0xFF : b0 & 0x3F;
            if (n == 0) return -1;
            int size = header + n + 1;
            if (buf.length < size) return 0;
            return kwpChecksum(buf, size - 1, b0 == 0xB8) == (buf[size - 1] & 0xFF) ? size : -1;
        }
        if (buf.length < 2) return 0;
        int len = buf[1] & 0xFF;
        if (len < 4) return -1;
        if (buf.length < len) return 0;
        return xor(buf, len - 1) == (buf[len - 1] & 0xFF) ? len : -1;
    }

    /** The DME's answer to one whole frame heard at baud/parity; empty for no answer. */
    private byte[] answer(byte[] frame, int baud, int parity) {
        int b0 = frame[0] & 0xFF;
        boolean kwpFrame = (b0 & 0xC0) == 0x80;
        if (!kwpFrame && b0 == EWS_BOX && frame.length == 4 && frame[2] == 0x67 && protocol == Protocol.DS2) {
            // the EWS box sends its code as a start value; a DME without a stored code takes it
            startValueSeen = true;
            if (!ewsCodeStored) ewsCodeStored = ewsPaired = true;
            byte[] f = ds2Frame(0xA0, new byte[0]);
            f[0] = (byte) EWS_BOX;
            f[f.length - 1] = (byte) xor(f, f.length - 1);
            return f;
        }
        if (kwpFrame ? (frame[1] & 0xFF) != DME : b0 != DME) return new byte[0];
        heard.add(frame.clone());
        if (!answering) return new byte[0];
        if (!kwpFrame) {
            if (protocol != Protocol.DS2 || baud != ds2Baud || parity != PARITY_EVEN) return new byte[0];
            return ds2Answer(Arrays.copyOfRange(frame, 2, frame.length - 1));
        }
        boolean star = b0 == 0xB8;
        boolean heardRight = star ? baud == 9600 && parity == PARITY_EVEN : baud == 115200 && parity == PARITY_NONE;
        if (protocol != Protocol.KWP || !heardRight) return new byte[0];
        int header = star || (b0 & 0x3F) == 0 ? 4 : 3;
        return kwpFrame(star, kwpAnswer(Arrays.copyOfRange(frame, header, frame.length - 1)));
    }

    /** DS2 body (command first) → whole reply frame. */
    private byte[] ds2Answer(byte[] body) {
        int cmd = body[0] & 0xFF;
        if (cmd == 0x00 && body.length == 1) {
            return ds2Frame(0xA0, ident);
        }
        if (cmd == 0x06 && body.length == 6) {
            int address = (body[1] & 0xFF) << 24 | (body[2] & 0xFF) << 16 | (body[3] & 0xFF) << 8 | body[4] & 0xFF;
            int n = body[5] & 0xFF;
            byte[] data = n > 0 && n + 4 <= 255 ? memory(0, address, n) : null;
            return data == null ? ds2Frame(0xA2, new byte[0]) : ds2Frame(0xA0, data);
        }
        if (cmd == 0x91 && body.length == 5) {
            int rate = (body[1] & 0xFF) << 16 | (body[2] & 0xFF) << 8 | body[3] & 0xFF;
            if (rate != 9600 && rate != 125000) return ds2Frame(0xA2, new byte[0]);
            // Answered at the old speed; the DME listens at the new one from now on.
            ds2Baud = rate;
            return ds2Frame(0xA0, new byte[0]);
        }
        if (cmd == 0x90 && body.length == 5) {
            // flash unlock: "90 42 4D 57 level" gives the seed, "90 key" unlocks when the key is the
            // seed (the unlock stand-in's rule)
            if (body[1] == 0x42 && body[2] == 0x4D && body[3] == 0x57) return ds2Frame(0xA0, FLASH_SEED);
            flashUnlocked = Arrays.equals(Arrays.copyOfRange(body, 1, 5), FLASH_SEED);
            return ds2Frame(flashUnlocked ? 0xA0 : 0xA2, new byte[0]);
        }
        if (cmd == 0x07 && body.length >= 6) {
            return ds2FlashOperation(body);
        }
        if (cmd == 0x04 && body.length == 2) {
            return ds2Faults(body[1] & 0xFF);
        }
        if (cmd == 0x05 && body.length == 1) {
            faults.clear();
            return ds2Frame(0xA0, new byte[0]);
        }
        if (cmd == 0x6D && body.length == 1) {
            // 0 paired, 1 not paired; A2 when no start value came since key-on
            return startValueSeen ? ds2Frame(0xA0, new byte[]{(byte) (ewsPaired ? 0 : 1)}) : ds2Frame(0xA2, new byte[0]);
        }
        if (cmd == 0x6C && body.length == 2) {
            // 6C 01: forget the stored code and wait for a start value (0 ready for a new start
            // value, 2 none stored); 6C 00: 0 ready
            boolean had = ewsCodeStored;
            ewsCodeStored = false;
            startValueSeen = false;
            return ds2Frame(0xA0, new byte[]{(byte) (body[1] == 1 && !had ? 2 : 0)});
        }
        if (cmd == 0x0B && body.length >= 3 && body[1] == 0x01 && body.length == 3 + 5 * (body[2] & 0xFF)) {
            // define the logging list: per entry a length byte (size - 1; 2 for the addresses
            // below 28, which are 2 bytes) and a 4-byte address
            List<int[]> list = new ArrayList<>();
            for (int i = 3; i < body.length; i += 5) {
                int address = (body[i + 1] & 0xFF) << 24 | (body[i + 2] & 0xFF) << 16 | (body[i + 3] & 0xFF) << 8 | body[i + 4] & 0xFF;
                int size = address < 28 ? 2 : (body[i] & 0xFF) + 1;
                if (memory(0, address, size) == null) return ds2Frame(0xA2, new byte[0]);
                list.add(new int[]{address, size});
            }
            synchronized (loggedAddresses) {
                loggedAddresses.clear();
                loggedAddresses.addAll(list);
            }
            return ds2Frame(0xA0, new byte[0]);
        }
        if (cmd == 0x0B && body.length == 2 && body[1] == 0x00) {
            // one sample: the memory at each defined address, in list order
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            synchronized (loggedAddresses) {
                if (loggedAddresses.isEmpty()) return ds2Frame(0xA2, new byte[0]);
                for (int[] e : loggedAddresses) {
                    byte[] value = memory(0, e[0], e[1]);
                    data.write(value, 0, value.length);
                }
            }
            return ds2Frame(0xA0, data.toByteArray());
        }
        if (cmd == 0x43 && body.length == 3) {
            adaptationResets.add((body[1] & 0xFF) << 8 | body[2] & 0xFF);
            return ds2Frame(0xA0, new byte[0]);
        }
        return ds2Frame(0xA2, new byte[0]);
    }

    /**
     * "07 sub a2 a1 a0 n [data]", only once unlocked: 0F check / finish, 06 erase of the read region
     * that starts at the address (the regions of the code's DS2 layouts), 02 write of n bytes onto
     * erased bytes outside a refused range. Done is A0 with its sixth data byte 1.
     */
    private byte[] ds2FlashOperation(byte[] body) {
        int sub = body[1] & 0xFF;
        int address = (body[2] & 0xFF) << 16 | (body[3] & 0xFF) << 8 | body[4] & 0xFF;
        int n = body[5] & 0xFF;
        byte[] mem = segments.get(0);
        byte[] done = {body[1], body[2], body[3], body[4], 0, 1};
        if (!flashUnlocked || mem == null) return ds2Frame(0xA2, new byte[0]);
        if (sub == 0x0F && n == 0) return ds2Frame(0xA0, done);
        if (sub == 0x06 && n == 0) {
            for (com.zalrelia.core.DmeInfo layout : new com.zalrelia.core.DmeInfo[]{com.zalrelia.core.DmeInfo.MS43, com.zalrelia.core.DmeInfo.MS42}) {
                for (com.zalrelia.core.ReadSpan span : layout.regions) {
                    if (span.dmeAddr == address && address + span.len <= mem.length) {
                        Arrays.fill(mem, address, address + span.len, (byte) 0xFF);
                        erased.add(new int[]{address, address + span.len});
                        return ds2Frame(0xA0, done);
                    }
                }
            }
            return ds2Frame(0xA2, new byte[0]);
        }
        if (sub == 0x02 && body.length == 6 + n && isErased(address, n) && memory(0, address, n) != null) {
            System.arraycopy(body, 6, mem, address, n);
            return ds2Frame(0xA0, done);
        }
        return ds2Frame(0xA2, new byte[0]);
    }

    /**
     * "04 00": the count (data byte 0) and the reference counter (data bytes 3-4); "04 k": the
     * records from the k-th on (data byte 1 on), as many as fit a frame.
     */
    private byte[] ds2Faults(int k) {
        List<byte[]> held = faults();
        if (k == 0) {
            return ds2Frame(0xA0, new byte[]{(byte) held.size(), 0, 0, (byte) (faultCounter >> 8), (byte) faultCounter});
        }
        if (k > held.size()) return ds2Frame(0xA2, new byte[0]);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(k);
        for (int i = k - 1; i < held.size() && data.size() + 10 <= 250; i++) data.write(held.get(i), 0, 10);
        return ds2Frame(0xA0, data.toByteArray());
    }

    private boolean isErased(int address, int n) {
        synchronized (erased) {
            for (int[] e : erased) {
                if (address >= e[0] && address + n <= e[1]) return true;
            }
        }
        return false;
    }

    /** KWP payload (service id first) → answer payload. */
    private byte[] kwpAnswer(byte[] p) {
        int sid = p[0] & 0xFF;
        if (sid == 0x1A && p.length == 2) {
            byte[] out = new byte[2 + ident.length];
            out[0] = 0x5A;
            out[1] = p[1];
            System.arraycopy(ident, 0, out, 2, ident.length);
            return out;
        }
        if (sid == 0x23 && p.length == 6) {
            int seg = p[1] & 0xFF;
            int address = (p[2] & 0xFF) << 16 | (p[3] & 0xFF) << 8 | p[4] & 0xFF;
            int n = p[5] & 0xFF;
            if (n == 0 || n > 254) return new byte[]{0x7F, 0x23, 0x12};
            byte[] mem = segments.get(seg);
            if (mem == null || address + n > mem.length) return new byte[]{0x7F, 0x23, 0x31};
            byte[] data = memory(seg, address, n);
            if (data == null) return new byte[]{0x7F, 0x23, 0x22};
            byte[] out = new byte[1 + n];
            out[0] = 0x63;
            System.arraycopy(data, 0, out, 1, n);
            return out;
        }
        if (sid == 0x27 && p.length == 2 && p[1] == 0x01) {
            // securityAccess: the seed; the key it wants back is the seed (the unlock stand-in's rule)
            return new byte[]{0x67, 0x01, 0x4D, 0x53, 0x34, 0x35};
        }
        if (sid == 0x27 && p[1] == 0x02) {
            unlocked = Arrays.equals(Arrays.copyOfRange(p, 2, p.length), new byte[]{0x4D, 0x53, 0x34, 0x35});
            return unlocked ? new byte[]{0x67, 0x02} : new byte[]{0x7F, 0x27, 0x35};
        }
        if (sid == 0x18 && p.length == 4) {
            // readDiagnosticTroubleCodesByStatus: the count, then code high, code low, status each
            List<byte[]> held = faults();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x58);
            out.write(held.size());
            for (byte[] f : held) out.write(f, 0, 3);
            return out.toByteArray();
        }
        if (sid == 0x17 && p.length == 3) {
            // readStatusOfDiagnosticTroubleCodes: the code, its status and its environment bytes
            for (byte[] f : faults()) {
                if (f[0] == p[1] && f[1] == p[2]) {
                    byte[] out = Arrays.copyOf(new byte[]{0x57, 1}, 2 + f.length + 2);
                    System.arraycopy(f, 0, out, 2, f.length);
                    return out;
                }
            }
            return new byte[]{0x7F, 0x17, 0x31};
        }
        if (sid == 0x21 && p.length == 2 && (p[1] == 0x49 || p[1] == 0x06)) {
            // readDataByLocalIdentifier: 49 the EWS status (0 start value accepted, 1 not
            // accepted, 7 none stored), 06 the EWS lock (0 open, 1 locked)
            int value = p[1] == 0x06 ? (ewsPaired ? 0 : 1) : !ewsCodeStored ? 7 : ewsPaired ? 0 : 1;
            return new byte[]{0x61, p[1], (byte) value};
        }
        if (sid == 0x2C && p.length >= 3 && (p[1] & 0xFF) == 0xF0) {
            // dynamicallyDefineLocalIdentifier F0: 04 clears the record; 02 entries (position,
            // size, common identifier high/low, position in the source) add to it
            if (p.length == 3 && p[2] == 0x04) {
                liveRecord.clear();
                return new byte[]{0x6C, p[1]};
            }
            if ((p.length - 2) % 6 != 0) return new byte[]{0x7F, 0x2C, 0x12};
            for (int i = 2; i < p.length; i += 6) {
                if (p[i] != 0x02) return new byte[]{0x7F, 0x2C, 0x12};
                liveRecord.add(new int[]{p[i + 1] & 0xFF, p[i + 2] & 0xFF, (p[i + 3] & 0xFF) << 8 | p[i + 4] & 0xFF, p[i + 5] & 0xFF});
            }
            return new byte[]{0x6C, p[1]};
        }
        if (sid == 0x21 && p.length == 2 && (p[1] & 0xFF) == 0xF0) {
            // the defined record: each entry's bytes of its identifier's value (0 when not measured)
            List<int[]> entries;
            synchronized (liveRecord) {
                entries = new ArrayList<>(liveRecord);
            }
            if (entries.isEmpty()) return new byte[]{0x7F, 0x21, 0x31};
            int length = 0;
            for (int[] e : entries) length = Math.max(length, e[0] - 1 + e[1]);
            byte[] out = new byte[2 + length];
            out[0] = 0x61;
            out[1] = p[1];
            for (int[] e : entries) {
                byte[] value = measurements.getOrDefault(e[2], new byte[0]);
                for (int k = 0; k < e[1] && e[3] - 1 + k < value.length; k++) out[1 + e[0] + k] = value[e[3] - 1 + k];
            }
            return out;
        }
        if (sid == 0x14 && p.length == 3) {
            faults.clear();
            return new byte[]{0x54, p[1], p[2]};
        }
        if (sid == 0x10 && p.length == 2) {
            // startDiagnosticSession: 0x85 programming (only when unlocked), 0x81 normal
            if ((p[1] & 0xFF) == 0x85 && !unlocked) return new byte[]{0x7F, 0x10, 0x33};
            if ((p[1] & 0xFF) != 0x85 && (p[1] & 0xFF) != 0x81) return new byte[]{0x7F, 0x10, 0x12};
            return new byte[]{0x50, p[1]};
        }
        return new byte[]{0x7F, (byte) sid, 0x11};
    }

    /** n bytes of a segment at address, or null when outside it or in a refused range. */
    private byte[] memory(int segment, int address, int n) {
        byte[] mem = segments.get(segment);
        if (mem == null || address < 0 || address + n > mem.length) return null;
        synchronized (refused) {
            for (int[] r : refused) {
                if (address < r[1] && address + n > r[0]) return null;
            }
        }
        return Arrays.copyOfRange(mem, address, address + n);
    }

    private static byte[] ds2Frame(int status, byte[] data) {
        byte[] f = new byte[data.length + 4];
        f[0] = DME;
        f[1] = (byte) f.length;
        f[2] = (byte) status;
        System.arraycopy(data, 0, f, 3, data.length);
        f[f.length - 1] = (byte) xor(f, f.length - 1);
        return f;
    }

    /** A KWP answer from the DME to the tester: KWP2000* (B8, XOR) or BMW-FAST (80|n, sum). */
    private static byte[] kwpFrame(boolean star, byte[] payload) {
        int n = payload.length;
        boolean lengthByte = star || n > 0x3F;
        int header = lengthByte ? 4 : 3;
        byte[] f = new byte[header + n + 1];
        f[0] = (byte) (star ? 0xB8 : lengthByte ? 0x80 : 0x80 | n);
        f[1] = (byte) TESTER;
        f[2] = (byte) DME;
        if (lengthByte) f[3] = (byte) n;
        System.arraycopy(payload, 0, f, header, n);
        f[f.length - 1] = (byte) kwpChecksum(f, f.length - 1, star);
        return f;
    }

    private static int xor(byte[] b, int count) {
        int x = 0;
        for (int i = 0; i < count; i++) x ^= b[i] & 0xFF;
        return x;
    }

    private static int kwpChecksum(byte[] b, int count, boolean star) {
        if (star) return xor(b, count);
        int sum = 0;
        for (int i = 0; i < count; i++) sum += b[i] & 0xFF;
        return sum & 0xFF;
    }
}
