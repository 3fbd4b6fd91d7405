package com.elmetec.stub;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

/**
 * Stand-in for the app's backend (not the real service): a small HTTP server on this machine that
 * keeps its state in memory. Start: java stubs/server/StubServer.java 8181
 */
public class StubServer {
    private final HttpServer http;

    private StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.start();
    }

    public static StubServer start(int port) throws Exception {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8181);
        System.out.println("stub server on port " + server.port());
    }
}
