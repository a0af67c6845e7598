package com.melrator.www;

import com.melrator.www.util.MD5;
import com.melrator.www.util.MacAddressUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The tests' own program server, at the address that melrator.server names: the program it
 * answers for one device code, the media files it serves, and the requests it was sent.
 */
public class TestServer {

    private static TestServer sInstance;

    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> media = new ConcurrentHashMap<>();
    public volatile String deviceCode = "";
    /** The program entries, a JSON array whose "{server}" stands for this server's address. */
    public volatile String program = "[]";
    /** How long the program takes to arrive, as over a real network. */
    public volatile int delayMillis;
    public final String address = System.getProperty("melrator.server");

    public static synchronized TestServer get() throws IOException {
        if (sInstance == null) {
            sInstance = new TestServer();
            sInstance.listen(URI.create(sInstance.address).getPort());
        }
        sInstance.requests.clear();
        sInstance.media.clear();
        sInstance.deviceCode = "";
        sInstance.program = "[]";
        sInstance.delayMillis = 0;
        return sInstance;
    }

    /** The server, answering for this device's code, with the images a.png and b.png and the video v.mp4. */
    public static TestServer forThisDevice() throws IOException {
        TestServer server = get();
        server.deviceCode = MD5.getMD5String(MacAddressUtil.getMacFromHardware(null) + "ymo");
        server.media.put("a.png", DeviceHost.png(0xFF0000));
        server.media.put("b.png", DeviceHost.png(0x00FF00));
        server.media.put("v.mp4", new byte[]{1, 2, 3});
        return server;
    }

    /**
     * Serves the media files on another port too, as the media host of URLs without one; by the
     * request line alone, since HttpServer answers no path that starts with "//".
     */
    public void serveMedia(int port) throws IOException {
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    String[] line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII)).readLine().split(" ");
                    requests.add(line[1]);
                    byte[] body = media.get(line[1].substring(line[1].lastIndexOf('/') + 1));
                    OutputStream out = client.getOutputStream();
                    out.write(((body == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0" : "HTTP/1.1 200 OK\r\nContent-Length: " + body.length)
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    if (body != null && line[0].equals("GET")) {
                        out.write(body);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        byte[] body;
        if (path.equals("/program/getProgramList")) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            body = (("device_code=" + deviceCode).equals(query)
                    ? "{\"code\":\"200\",\"data\":{\"list\":" + program.replace("{server}", address) + "}}"
                    : "{\"code\":\"404\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/device/keepaliveDevice")) {
            body = "{\"code\":\"200\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            body = media.get(path.substring(path.lastIndexOf('/') + 1));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null && !exchange.getRequestMethod().equals("HEAD")) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The fingerprint that the app saves for the current program. */
    public String fingerprint() throws JSONException {
        return MD5.getArray(new JSONArray(program.replace("{server}", address)).toString());
    }

    public long count(String prefix) {
        return requests.stream().filter(request -> request.startsWith(prefix)).count();
    }

    /** A program entry for the app: its pattern, resolution and lists of media names. */
    public static String entry(String pattern, String resolution, String... lists) {
        StringBuilder material = new StringBuilder("{");
        for (int i = 0; i < lists.length; i++) {
            StringBuilder urls = new StringBuilder();
            for (String name : lists[i].split(",")) {
                urls.append(urls.length() == 0 ? "" : ",").append("\\\"{server}/media/").append(name).append("\\\"");
            }
            material.append(i == 0 ? "" : ",").append("\\\"b").append(i + 1).append("\\\":[").append(urls).append("]");
        }
        return "[{\"p_pattern\":\"" + pattern + "\",\"p_screen_num\":\"" + lists.length + "\",\"resolution\":\""
                + resolution + "\",\"p_material\":\"" + material + "}\"}]";
    }
}
