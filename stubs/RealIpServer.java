/*
 * Stand-in for the device discovery server, which can't be had here. Bound to 127.0.0.1, it answers
 * GET /api/v2/realip with the caller's own address as plain text. Run: java stubs/RealIpServer.java 8080
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class RealIpServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v2/realip", exchange -> {
            byte[] body = exchange.getRemoteAddress().getAddress().getHostAddress().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
