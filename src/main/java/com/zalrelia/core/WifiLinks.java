package com.zalrelia.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a link to the Wi-Fi adapter: a raw TCP data channel carrying the K-line bytes and, beside
 * it, a text control channel (BAUD / PARITY / INFO) wrapped in a LineClient.
 */
public final class WifiLinks {
    /** Host used when the address field is blank: the adapter's own access point. */
    public static final String DEFAULT_HOST = "192.168.4.1";
    /** Port of the raw data channel; the first port AdapterProber tries. */
    public static final int DATA_PORT = 35000;
    /** Port of the control channel, the one after the data port. */
    public static final int CONTROL_PORT = 35001;
    /** Time allowed for each TCP connect. */
    public static final int CONNECT_TIMEOUT_MS = 3000;

    private WifiLinks() {
    }

    /**
     * Connects to host (blank means DEFAULT_HOST) and returns the link at 9600 baud, even parity.
     * The data channel is required; without a control channel the adapter is a plain bridge that
     * stays at its own speed, so the link gets a null adapter. On failure nothing stays open.
     */
    public static SocketTransport connect(String host) throws IOException {
        String h = host == null || host.trim().isEmpty() ? DEFAULT_HOST : host.trim();
        Socket data = open(h, DATA_PORT);
        LineClient control = null;
        try {
            try {
                control = new LineClient(open(h, CONTROL_PORT));
            } catch (IOException e) {
                // No control channel: a raw bridge, used at the speed it is set to.
            }
            SocketTransport link = new SocketTransport(data, control);
            // The same start state as the USB cable; a no-op without a control channel.
            link.setBaud(9600);
            return link;
        } catch (IOException e) {
            if (control != null) control.close();
            data.close();
            throw e;
        }
    }

    /** One TCP connection with Nagle off, so short frames leave at once. */
    private static Socket open(String host, int port) throws IOException {
        Socket sock = new Socket();
        try {
            sock.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            sock.setTcpNoDelay(true);
            return sock;
        } catch (IOException e) {
            sock.close();
            throw e;
        }
    }
}
