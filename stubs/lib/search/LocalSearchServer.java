/* Stand-in for the web search the lyric fetch asks (an outside service): a small local HTTP server that answers each path with the page it was given, so tests can point LrcNetService.searchUrl at it. */
package lib.search;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

public class LocalSearchServer extends Thread {
    private final ServerSocket serverSocket;
    private final Map<String, String> pages;

    /**
     * pages maps a path without its query ("/search", "/a.lrc") to the body served for it.
     */
    public LocalSearchServer(Map<String, String> pages) throws IOException {
        this.pages = pages;
        this.serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
        start();
    }

    public String getUrl(String path) {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + path;
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String[] request = reader.readLine().split(" ");
                String path = request[1].split("\\?")[0];
                String body = pages.get(path);
                byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
                OutputStream out = socket.getOutputStream();
                out.write(((body == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK")
                        + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(bytes);
                out.flush();
            } catch (Exception e) {
                // closed, or a broken request: go on with the next one
            }
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }
}
