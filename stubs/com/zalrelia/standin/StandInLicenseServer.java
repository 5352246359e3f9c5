package com.zalrelia.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * STAND-IN for the licence server (MainActivity.getUpdateUrl(), the pref serverUrl) and its config
 * host (serverBaseUrl(), the same base). It grants nothing: POST /reg, /mykey/phones, /mykey/remove
 * and /pending each answer 400 {"ok":false,"error":"invalid key"}, the refusal LicenseClient and
 * FlashTask read as a bad key, and GET /claim answers {"status":"gone"} (no such payment code).
 * GET /config.json serves the config file it is given (404 without one).
 */
public final class StandInLicenseServer extends StandInHttp {
    private final File config;

    public StandInLicenseServer(File config) throws IOException {
        this.config = config;
    }

    @Override
    protected void answer(HttpExchange exchange, String path, byte[] body) throws IOException {
        if (path.equals("/config.json")) {
            if (config != null && config.isFile()) reply(exchange, 200, "application/json", Files.readAllBytes(config.toPath()));
            else json(exchange, 404, "{\"error\":\"not found\"}");
        } else if (path.equals("/claim")) {
            json(exchange, 200, "{\"status\":\"gone\"}");
        } else if (path.equals("/reg") || path.startsWith("/mykey/") || path.equals("/pending")) {
            json(exchange, 400, "{\"ok\":false,\"error\":\"invalid key\"}");
        } else {
            json(exchange, 404, "{\"error\":\"not found\"}");
        }
    }
}
