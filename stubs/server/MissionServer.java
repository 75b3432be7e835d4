/*
 * Stand-in for the game's mission download server (the real one is not rebuilt). A small HTTP server on this
 * machine that answers the game's mission request (ScoreUploader.downloadMission): header "Number: <n>" asks for the
 * files stored in the folder <root>/mission<n>/; they are sent as the list the client parses (per file: one byte
 * name length, the name, the size as a little-endian int, the bytes; then a zero byte). A mission the folder does not
 * have gets 404, which the client reports as a failed download.
 * main(root, port, microemu args...) starts it and then MicroEmulator's window with the remaining arguments; a line
 * typed on its standard input (Enter) stops the server while the game runs on, to try a download with no server.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class MissionServer implements HttpHandler {
    private final File root;
    private final HttpServer http;

    public MissionServer(File root, int port) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String number = exchange.getRequestHeaders().getFirst("Number");
        File folder = number == null || !number.matches("\\d+") ? null : new File(root, "mission" + number);
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Arrays.sort(files);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (File file : files) {
            byte[] name = file.getName().getBytes("UTF-8");
            byte[] data = Files.readAllBytes(file.toPath());
            body.write(name.length);
            body.write(name);
            for (int shift = 0; shift < 32; shift += 8) {
                body.write(data.length >>> shift);
            }
            body.write(data);
        }
        body.write(0);
        // one write: the client reads a name with a single read()
        exchange.sendResponseHeaders(200, body.size());
        OutputStream out = exchange.getResponseBody();
        out.write(body.toByteArray());
        out.close();
    }

    public static void main(String[] args) throws Exception {
        final MissionServer server = new MissionServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Download server stand-in on port " + server.port() + ": press Enter here to stop it.");
        Thread stopper = new Thread() {
            public void run() {
                try {
                    if (new BufferedReader(new InputStreamReader(System.in)).readLine() != null) {
                        server.stop();
                        System.out.println("Download server stand-in stopped.");
                    }
                } catch (IOException e) {
                    // no console: the server runs until the game ends
                }
            }
        };
        stopper.setDaemon(true);
        stopper.start();
        Class.forName("org.microemu.app.Main").getMethod("main", String[].class)
                .invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
    }
}
