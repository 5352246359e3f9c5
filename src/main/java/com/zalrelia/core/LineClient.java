/*
 * Turns a connected socket into a line-based command channel: each command goes out as one
 * newline-terminated line and is answered by one trimmed reply line. Reads and writes use the same
 * charset. sendCommand is synchronized, so concurrent callers cannot mix their commands and
 * replies. Closing the client closes the socket.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import text.Encodings;
import text.Strings;

public final class LineClient implements Closeable {
    public final Socket socket;
    public final BufferedReader reader;
    public final OutputStream writer;

    public LineClient(Socket sock) throws IOException {
        this.socket = sock;
        this.reader = new BufferedReader(new InputStreamReader(sock.getInputStream(), Encodings.LINE_CHARSET));
        this.writer = sock.getOutputStream();
    }

    public final synchronized String sendCommand(int timeoutMs, String line) throws IOException {
        Intrinsics.checkNotNullParameter(line, "line");
        // Drop any lines still waiting from an earlier command
        this.socket.setSoTimeout(1);
        try {
            while (this.reader.ready()) {
                this.reader.readLine();
            }
        } catch (SocketTimeoutException e) {
            // Nothing left to drain
        }
        // Replaces the 1 ms drain timeout with the caller's timeout, so the reply gets the full
        // timeoutMs.
        this.socket.setSoTimeout(timeoutMs);
        OutputStream outputStream = this.writer;
        byte[] bytes = (line + "\n").getBytes(Encodings.LINE_CHARSET);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        outputStream.write(bytes);
        this.writer.flush();
        try {
            String reply = this.reader.readLine();
            if (reply != null) {
                String trimmed = Strings.trim(reply).toString();
                if (trimmed != null) {
                    return trimmed;
                }
            }
            // readLine returns null at end of stream, which means the peer has closed the
            // connection.
            throw new IOException("Adapter closed the control connection");
        } catch (SocketTimeoutException e2) {
            // A timeout while waiting for the reply becomes an IOException that names the
            // unanswered command.
            throw new IOException("The Wi-Fi adapter didn't answer \"" + line + "\"");
        }
    }

    @Override
    public final void close() throws IOException {
        this.socket.close();
    }
}
