/*
 * Tests LineClient over a real loopback socket pair. The test holds the accepted end and plays the
 * adapter, writing lines to the client and reading the commands it sends. connect gives each test
 * a fresh connection, and disconnect closes all three sockets afterwards.
 */
package com.zalrelia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LineClientTest {
    private ServerSocket server;
    private Socket adapter;
    private LineClient client;
    private BufferedReader adapterIn;
    private OutputStream adapterOut;

    @Before
    public void connect() throws IOException {
        // Port 0 picks any free port, and a backlog of 1 is enough for the single client.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket sock = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        // Connecting before accept works because the backlog queues the connection until it is
        // accepted.
        adapter = server.accept();
        client = new LineClient(sock);
        adapterIn = new BufferedReader(new InputStreamReader(adapter.getInputStream(), StandardCharsets.UTF_8));
        adapterOut = adapter.getOutputStream();
    }

    @After
    public void disconnect() throws IOException {
        client.close();
        adapter.close();
        server.close();
    }

    @Test
    public void dropsStaleLinesSendsCommandAndReturnsTrimmedReply() throws Exception {
        adapterOut.write("stale 1\nstale 2\n".getBytes(StandardCharsets.UTF_8));
        adapterOut.flush();
        // Waits up to two seconds for the stale lines to reach the client's reader, so sendCommand
        // finds them buffered and has to discard them. Without this wait they could arrive late
        // and be taken as the reply.
        long until = System.currentTimeMillis() + 2000;
        while (!client.reader.ready() && System.currentTimeMillis() < until) Thread.sleep(5);

        // Reads the one command line and answers with padded text ending in CRLF, and the expected
        // "got AT+BAUD" shows the reply comes back trimmed.
        Thread reply = new Thread(() -> {
            try {
                String cmd = adapterIn.readLine();
                adapterOut.write(("  got " + cmd + " \r\n").getBytes(StandardCharsets.UTF_8));
                adapterOut.flush();
            } catch (IOException ignored) {
            }
        });
        reply.start();
        assertEquals("got AT+BAUD", client.sendCommand(2000, "AT+BAUD"));
        reply.join(2000);
    }

    @Test
    public void silenceAndClosedConnectionBecomeIOExceptions() throws Exception {
        try {
            // With a 100 ms timeout and no reply, the exception message quotes the command.
            client.sendCommand(100, "PING");
            fail("expected timeout");
        } catch (IOException e) {
            assertEquals("The Wi-Fi adapter didn't answer \"PING\"", e.getMessage());
        }
        // Shutting down output sends end-of-stream, which sendCommand reports as a closed
        // connection rather than a timeout.
        adapter.shutdownOutput();
        try {
            client.sendCommand(2000, "PING");
            fail("expected end of stream");
        } catch (IOException e) {
            assertEquals("Adapter closed the control connection", e.getMessage());
        }
        // The first PING was written before it timed out, so it is the first line in the adapter's
        // input.
        assertTrue(adapterIn.readLine().equals("PING"));
    }
}
