/*
 * Callable that tests whether a TCP connection to a host and port opens, so it can run as an
 * executor task.
 */
package com.zalrelia.core;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

public final class PortProbe implements Callable {
    public final String host;
    public final int port;
    public final AdapterProber prober;

    public PortProbe(AdapterProber prober, String host, int port) {
        this.prober = prober;
        this.host = host;
        this.port = port;
    }

    // Reports whether a TCP connection to host:port opens within 350 ms
    @Override
    public final Object call() {
        String host = this.host;
        int port = this.port;
        // Any failure, such as a timeout, a refused connection or an unresolved host, yields FALSE
        // instead of an exception; a connected socket is closed at once.
        try {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), 350);
            } catch (Throwable e) {
                CloseUtils.closeFinally(socket, e);
                throw e;
            }
            socket.close();
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }
}
