package com.zalrelia.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * STAND-IN for the update server (the pref updUrl, by default &lt;getUpdateUrl()&gt;/latest.json):
 * GET /NAME serves the file NAME from the folder it is given, such as the release JSON latest.json
 * ({"versionCode", "versionName", "apkUrl", "sha256", "size", "notes"}, as CsvLogParser.fetchUpdateInfo
 * reads it) and the .apk it names; 404 for anything else.
 */
public final class StandInUpdateServer extends StandInHttp {
    private final File folder;

    public StandInUpdateServer(File folder) throws IOException {
        this.folder = folder;
    }

    @Override
    protected void answer(HttpExchange exchange, String path, byte[] body) throws IOException {
        File file = new File(folder, path.substring(1));
        boolean inFolder = file.getParentFile() != null && file.getParentFile().getCanonicalFile().equals(folder.getCanonicalFile());
        if (exchange.getRequestMethod().equals("GET") && inFolder && file.isFile()) {
            String type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/json";
            reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            json(exchange, 404, "{\"error\":\"not found\"}");
        }
    }
}
