// Stand-in for the report endpoint (a server that can't be had here): it takes the POSTs and prints them.
package com.baidu.vr.phoenix.report;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A loopback HTTP server that answers 200 to every request, and prints and keeps each one: the
 * request line, the headers one a line, a blank line, then the body (the report's JSON).
 * The SDK reaches it as its HTTP proxy: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT with
 * ReportManager.init in debug mode.
 */
public class ReportCollector implements AutoCloseable {

    /** The requests received, each as printed. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Starts listening on the loopback port (0 picks a free one). */
    public ReportCollector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder text = new StringBuilder(exchange.getRequestMethod())
                        .append(' ').append(exchange.getRequestURI()).append('\n');
                for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                    text.append(header.getKey()).append(": ")
                            .append(String.join(",", header.getValue())).append('\n');
                }
                text.append('\n').append(readAll(exchange.getRequestBody()));
                System.out.println(text);
                received.add(text.toString());
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the collector on the port given (8099 by default) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        ReportCollector collector = new ReportCollector(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("collecting reports on localhost:" + collector.getPort());
    }
}
