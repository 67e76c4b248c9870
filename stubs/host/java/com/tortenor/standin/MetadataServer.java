package com.tortenor.standin;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the maker's metadata and firmware service, which is not reachable from here: a small
 * HTTP server on 127.0.0.1 serving files from a folder. {@code /dml/getDMLJSON.php?f=NAME} answers with
 * {@code NAME.json}: 204 when the request's {@code Metadata-Checksum} header is the MD5 of that file,
 * else 200 with the file. Any other path is a file under the folder (e.g. firmware images). In JSON
 * files the text {@code ${BASE}} becomes this server's base address, so metadata can point at files
 * served here. The app finds the server through its own setting {@code PREFERENCE_KEY_DDS_BASE}
 * ({@link #useFor(Context)}).
 */
public final class MetadataServer implements Closeable {

    public static final String PREFERENCE_KEY_DDS_BASE = "com.tortenor.sub.PREFERENCE_KEY_DDS_BASE";

    /** One request as the server saw it. */
    public static final class Request {
        public final String path;
        public final String checksum;
        public final String userAgent;
        public final int status;

        Request(String path, String checksum, String userAgent, int status) {
            this.path = path;
            this.checksum = checksum;
            this.userAgent = userAgent;
            this.status = status;
        }
    }

    private final HttpServer server;
    private final File folder;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private MetadataServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Starts serving the files of folder on a free port of 127.0.0.1. */
    public static MetadataServer start(File folder) throws IOException {
        return new MetadataServer(folder);
    }

    /**
     * Serves a copy of the app's bundled metadata under the service's names (db_metadata,
     * db_guides, db_inusewith, db_roomeq), so update checks answer 204, and points the app at it.
     */
    public static MetadataServer serveBundled(Context context) throws IOException {
        File folder = Files.createTempDirectory("metadata").toFile();
        String[][] names = {{"device_metadata.json", "db_metadata.json"}, {"guides.json", "db_guides.json"},
                {"speakers.json", "db_inusewith.json"}, {"roomeq.json", "db_roomeq.json"}};
        for (String[] name : names) {
            try (InputStream in = context.getAssets().open(name[0])) {
                Files.copy(in, new File(folder, name[1]).toPath());
            }
        }
        MetadataServer server = start(folder);
        server.useFor(context);
        return server;
    }

    /** A file of the served folder, e.g. to serve changed metadata or a firmware image. */
    public File file(String name) {
        return new File(folder, name);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's metadata base-address setting at this server. */
    public void useFor(Context context) {
        SharedPreferencesHelper.init(context).put(PREFERENCE_KEY_DDS_BASE, baseUrl(), String.class);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The MD5 (hex) of a served file's text, as the app computes it for its checksum header. */
    public String checksumOf(String fileName) throws IOException {
        return md5(content(new File(folder, fileName)));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        File file;
        if (path.endsWith("/dml/getDMLJSON.php") && query != null && query.startsWith("f=")) {
            file = new File(folder, query.substring(2) + ".json");
        } else {
            file = new File(folder, path);
        }
        String checksum = exchange.getRequestHeaders().getFirst("Metadata-Checksum");
        String agent = exchange.getRequestHeaders().getFirst("User-Agent");
        int status;
        byte[] body = null;
        if (!file.isFile()) {
            status = 404;
        } else {
            body = content(file);
            status = md5(body).equals(checksum) ? 204 : 200;
        }
        requests.add(new Request(path + (query == null ? "" : "?" + query), checksum, agent, status));
        if (status == 200) {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(status, -1);
        }
        exchange.close();
    }

    private byte[] content(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        byte[] bytes = out.toByteArray();
        if (file.getName().endsWith(".json")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("${BASE}", baseUrl())
                    .getBytes(StandardCharsets.UTF_8);
        }
        return bytes;
    }

    private static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
