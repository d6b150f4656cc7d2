/*
 * Each connection is served on its own daemon thread. The request line alone picks the handler,
 * one reply is written and the socket is closed. The only state shared across threads is the
 * folder and the listening socket, both fixed at construction.
 */
package com.syteza.cloud.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the XUI cloud / update server, which can't be had: a small HTTP server on the
 * loopback interface that answers from the files of a folder it is given.
 * <ul>
 * <li>GET /api/v2/check-file-update?fileId=F&amp;version=V (FileCloudManager): file F of the folder;
 * its version is its modification time in seconds, its digest the MD5 of its bytes. Newer than V:
 * {"code":1,"data":{"version","downloadCondition":"all","whole":{"url","md5","encrypted","zipped"}}},
 * else {"code":0}.</li>
 * <li>GET /api/v1/policy?key=K&amp;version=V (PolicyCloudManager): file K the same way, answered
 * {"code":1,"version","data":text} or {"code":0,"version":V}.</li>
 * <li>GET /files/F: the bytes of file F (downloads).</li>
 * <li>any other GET /a/b: the file a/b of the folder as JSON (desktop and weather requests).</li>
 * </ul>
 * Missing files answer 404. Point the app at it with the meta-data xui_server_domain = {@link #getBaseUrl()}.
 */
public class XuiCloudServerStandIn implements Closeable {
    private final File mDir;
    private final ServerSocket mSocket;

    private XuiCloudServerStandIn(File dir) throws IOException {
        mDir = dir.getCanonicalFile();
        // Port 0 takes any free port, so the address is known only through getBaseUrl after start;
        // it listens on loopback only, with a backlog of 16.
        mSocket = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "XuiCloudServerStandIn");
        t.setDaemon(true);
        t.start();
    }

    public static XuiCloudServerStandIn start(File dir) throws IOException {
        return new XuiCloudServerStandIn(dir);
    }

    public String getBaseUrl() {
        return "http://" + mSocket.getInetAddress().getHostAddress() + ":" + mSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }

    private void acceptLoop() {
        while (!mSocket.isClosed()) {
            try {
                Socket s = mSocket.accept();
                Thread t = new Thread(() -> serve(s), "XuiCloudServerStandIn-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // headers are not needed
            }
            OutputStream out = socket.getOutputStream();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            // Only GET is answered; any other method, or a missing or empty request line, gets 405
            // and the connection closes.
            if (parts.length < 2 || !"GET".equals(parts[0])) {
                respond(out, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String target = parts[1];
            int q = target.indexOf('?');
            String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
            Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
            handle(out, path, query);
        } catch (IOException | JSONException | NoSuchAlgorithmException e) {
            // the client sees the connection close
        }
    }

    private void handle(OutputStream out, String path, Map<String, String> query)
            throws IOException, JSONException, NoSuchAlgorithmException {
        if (path.equals("/api/v2/check-file-update")) {
            File f = file(query.get("fileId"));
            if (f == null) {
                notFound(out);
                return;
            }
            JSONObject json = new JSONObject();
            long version = version(f);
            if (version > parseLong(query.get("version"))) {
                JSONObject whole = new JSONObject().put("url", getBaseUrl() + "/files/" + f.getName())
                        .put("md5", md5(f)).put("encrypted", false).put("zipped", false);
                json.put("code", 1).put("data", new JSONObject().put("version", version)
                        .put("downloadCondition", "all").put("whole", whole));
            } else {
                json.put("code", 0);
            }
            respondJson(out, json.toString());
        } else if (path.equals("/api/v1/policy")) {
            File f = file(query.get("key"));
            if (f == null) {
                notFound(out);
                return;
            }
            long local = parseLong(query.get("version"));
            long version = version(f);
            JSONObject json = version > local
                    ? new JSONObject().put("code", 1).put("version", version)
                        .put("data", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
                    : new JSONObject().put("code", 0).put("version", local);
            respondJson(out, json.toString());
        } else if (path.startsWith("/files/")) {
            File f = file(path.substring("/files/".length()));
            if (f == null) {
                notFound(out);
            } else {
                respond(out, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            }
        } else {
            File f = file(path.substring(1));
            if (f == null) {
                notFound(out);
            } else {
                respond(out, 200, "application/json", Files.readAllBytes(f.toPath()));
            }
        }
    }

    /** The file of the folder by that relative name, or null (also for names leaving the folder). */
    private File file(String name) throws IOException {
        if (name == null || name.isEmpty()) {
            return null;
        }
        File f = new File(mDir, name).getCanonicalFile();
        // Canonicalising first resolves .. and links, so a name such as ../x lands outside mDir,
        // fails the prefix check and answers 404.
        if (!f.getPath().startsWith(mDir.getPath() + File.separator) || !f.isFile()) {
            return null;
        }
        return f;
    }

    private static long version(File f) {
        // The version is the modification time in whole seconds: 5999 ms gives 5, so two edits
        // within the same second look like one version.
        return f.lastModified() / 1000;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(File f) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(f.toPath())) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> parseQuery(String q) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(k, v);
        }
        return map;
    }

    private static void notFound(OutputStream out) throws IOException {
        respond(out, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void respondJson(OutputStream out, String json) throws IOException {
        respond(out, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(head.toByteArray());
        out.write(body);
        out.flush();
    }
}
