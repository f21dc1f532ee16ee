// Stand-in for the app's server-list server (the gate.mirror*.example hosts): a small HTTP server
// on 127.0.0.1 that serves the CSV server list and the Base64 VIP list from data files the caller
// gives it. Not the real service; it serves only what those files hold.
package stubs.listserver;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Answers {@code GET /} with the CSV file's text and {@code GET /nvip.php?timestamp=N} with the
 * Base64 of the VIP JSON file's text; any other path is 404. The files are read on every request.
 */
public final class ListServer {
    private final File csvFile;
    private final File vipJsonFile;
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public ListServer(File csvFile, File vipJsonFile) {
        this.csvFile = csvFile;
        this.vipJsonFile = vipJsonFile;
    }

    /** Binds 127.0.0.1 on a free port and starts answering. */
    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        final ServerSocket socket = serverSocket;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(socket);
            }
        }, "ListServer");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The base URL the app's Retrofit client takes, ending with a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public synchronized void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
        if (acceptThread != null) {
            try {
                acceptThread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Points the app's list settings at this server (see {@link #pointApp(Context, String)}). */
    public void pointApp(Context context) {
        pointApp(context, baseUrl());
    }

    /**
     * Writes base_urls and vip_urls in the app's "ObroriaVPNStorage" preferences, as UpdateUrlTask
     * does: one URL with the trailing comma the app's list format has.
     */
    public static void pointApp(Context context, String baseUrl) {
        context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).edit()
                .putString("base_urls", baseUrl + ",")
                .putString("vip_urls", baseUrl + ",")
                .commit();
    }

    private void acceptLoop(ServerSocket socket) {
        while (!socket.isClosed()) {
            final Socket client;
            try {
                client = socket.accept();
            } catch (IOException closed) {
                return;
            }
            Thread handler = new Thread(new Runnable() {
                @Override
                public void run() {
                    handle(client);
                }
            }, "ListServer-request");
            handler.setDaemon(true);
            handler.start();
        }
    }

    private void handle(Socket client) {
        try (Socket socket = client) {
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            // The headers are read and ignored; a GET has no body.
            String header;
            while ((header = in.readLine()) != null && !header.isEmpty()) {
                // skip
            }
            String[] parts = requestLine.split(" ");
            OutputStream out = socket.getOutputStream();
            if (parts.length < 2) {
                respond(out, 400, "Bad Request", "bad request\n");
                return;
            }
            if (!"GET".equals(parts[0])) {
                respond(out, 405, "Method Not Allowed", "only GET\n");
                return;
            }
            String target = parts[1];
            int query = target.indexOf('?');
            String path = query < 0 ? target : target.substring(0, query);
            if (!"/".equals(path) && !"/nvip.php".equals(path)) {
                respond(out, 404, "Not Found", "not found\n");
                return;
            }
            String body;
            try {
                if ("/".equals(path)) {
                    body = readText(csvFile);
                } else {
                    byte[] json = readText(vipJsonFile).getBytes(StandardCharsets.UTF_8);
                    body = Base64.getEncoder().encodeToString(json);
                }
            } catch (IOException unreadable) {
                respond(out, 500, "Internal Server Error", "cannot read data file: " + unreadable + "\n");
                return;
            }
            respond(out, 200, "OK", body);
        } catch (IOException e) {
            // The client went away; that request gets no answer.
        }
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void respond(OutputStream out, int status, String reason, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Content-Type: text/plain; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }
}
