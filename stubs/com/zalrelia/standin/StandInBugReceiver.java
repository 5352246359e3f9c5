package com.zalrelia.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN for the bug-report receiver (&lt;folder of the pref updUrl&gt;/bug, as ReportTask builds it).
 * POST /bug/upload?name=NAME stores the body as the file N-NAME in the folder it is given and answers
 * {"id":"N-NAME"}; POST /bug stores the report's JSON as report-N.json and answers {"ok":true}
 * (N counts the files it stored).
 */
public final class StandInBugReceiver extends StandInHttp {
    private final File folder;
    private int stored;

    public StandInBugReceiver(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
    }

    @Override
    protected synchronized void answer(HttpExchange exchange, String path, byte[] body) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            json(exchange, 405, "{\"error\":\"POST only\"}");
        } else if (path.equals("/bug/upload")) {
            String query = exchange.getRequestURI().getRawQuery();
            String name = query != null && query.startsWith("name=") ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : "attachment";
            String id = ++stored + "-" + new File(name).getName();
            Files.write(new File(folder, id).toPath(), body);
            json(exchange, 200, "{\"id\":\"" + id + "\"}");
        } else if (path.equals("/bug")) {
            Files.write(new File(folder, "report-" + ++stored + ".json").toPath(), body);
            json(exchange, 200, "{\"ok\":true}");
        } else {
            json(exchange, 404, "{\"error\":\"not found\"}");
        }
    }
}
