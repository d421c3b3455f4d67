/*
 * Stand-in for the servers the app talks to, which can't be had here: the app's backend, the
 * send-to-computer store and the handwriting OCR endpoint. One JDK HttpServer on 127.0.0.1.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int DEFAULT_PORT = 18080;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        BackendHandlers.register(server);
        SmwHandlers.register(server);
        OcrHandlers.register(server);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stub server on 127.0.0.1:" + (args.length > 0 ? args[0] : DEFAULT_PORT));
    }
}
