// Stand-in for the three outside servers the mod reaches: the game's texture server, the Modrinth
// API and the fallback update manifest. An HTTP server on 127.0.0.1 that serves the files of a
// folder by the request's path (the query is ignored) and answers 404 for a missing file.
package io.github.norletra.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Folder layout: {@code texture/<hash>} (skin PNGs), {@code v2/project/<id>/version} (a Modrinth
 * versions array) and {@code updates/v1/face-fireworks.json} (the fallback manifest).
 */
public final class LoopbackServer implements AutoCloseable {
    private final Path root;
    private final HttpServer server;

    public LoopbackServer(Path folder) throws IOException {
        this.root = folder.toAbsolutePath().normalize();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** Points the mod's three address settings at this server. */
    public void pointSettingsHere() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("face_fireworks.textures_url", base + "texture/");
        System.setProperty("face_fireworks.modrinth_api", base + "v2/");
        System.setProperty("face_fireworks.update_manifest", base + "updates/v1/face-fireworks.json");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
