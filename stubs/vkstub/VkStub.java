// Stand-in for VK's site and for the address-echo service, which can't be reached here. It listens
// on 127.0.0.1 and serves:
//   /ip       the caller's address, as the echo service does;
//   /login    a plain stand-in for the sign-in (no accounts): any visit gets a session cookie and goes
//             on to /audio;
//   /audio    with any session cookie, the audio list from ?offset=N on, one track a line: its stream
//             address, title and length in seconds, split by tabs;
//   /stream/  each listed audio file.
// The list is built at start from a folder of audio files and its tracks.tsv, one line a file:
// file name, title and length in seconds, split by tabs.
// Start: java stubs/vkstub/VkStub.java PORT FOLDER, then point MainActivity.ipUrl at
// http://127.0.0.1:PORT/ip and MainActivity.vkUrl at http://127.0.0.1:PORT.
package vkstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

public class VkStub {

    public static HttpServer start(int port, File folder) throws IOException {
        List<String> tracks = Files.readAllLines(new File(folder, "tracks.tsv").toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ip", ex -> send(ex, 200, ex.getRemoteAddress().getAddress().getHostAddress()));
        server.createContext("/login", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "remixsid=" + UUID.randomUUID() + "; Path=/");
            ex.getResponseHeaders().add("Location", "/audio");
            send(ex, 302, "");
        });
        server.createContext("/audio", ex -> {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie == null || cookie.isEmpty()) {
                send(ex, 403, "no session");
                return;
            }
            String query = ex.getRequestURI().getQuery();
            int offset = query != null && query.startsWith("offset=") ? Integer.parseInt(query.substring(7)) : 0;
            StringBuilder list = new StringBuilder();
            for (String line : tracks.subList(Math.min(offset, tracks.size()), tracks.size())) {
                String[] track = line.split("\t");
                list.append("http://").append(ex.getRequestHeaders().getFirst("Host")).append("/stream/")
                        .append(URLEncoder.encode(track[0], "UTF-8"))
                        .append('\t').append(track[1]).append('\t').append(track[2]).append('\n');
            }
            send(ex, 200, list.toString());
        });
        server.createContext("/stream/", ex -> {
            String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(8), "UTF-8");
            if (tracks.stream().noneMatch(line -> line.startsWith(name + "\t"))) {
                send(ex, 404, "");
                return;
            }
            File file = new File(folder, name);
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
        server.start();
        return server;
    }

    static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("VK stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
