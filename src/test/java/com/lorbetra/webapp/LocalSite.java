/*
 * Serves HTTP on localhost at app_url's port and answers every path with the current status and
 * body. It queues a record of each request, which the test takes in arrival order. Tests may
 * change status or body between requests: the fields are volatile and read by the server thread on
 * each exchange. close stops serving at once.
 */
package com.lorbetra.webapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The site at app_url, on this machine: records each request and answers with status and body. */
final class LocalSite implements AutoCloseable {

    static final class Request {
        final String method;
        final String uri;
        final Headers headers;
        final String body;

        Request(String method, String uri, Headers headers, String body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;
    volatile int status = 200;
    volatile String body = "";

    LocalSite(String appUrl) throws IOException {
        // Only the port of app_url is used, so app_url must name an explicit port; with none,
        // getPort gives -1 and InetSocketAddress throws.
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(appUrl).getPort()), 0);
        server.createContext("/", exchange -> {
            // The request is queued before the answer is written, so take sees it even if
            // answering fails.
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders(), new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
            byte[] answer = body.getBytes(UTF_8);
            // -1 tells HttpServer that no body follows; a length of 0 would instead mean a chunked
            // body.
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    Request take() throws InterruptedException {
        // Waits at most ten seconds, then fails the test with the message.
        Request request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the site", request);
        return request;
    }

    boolean quiet() throws InterruptedException {
        // Returns true when nothing arrives within 300 ms; a request that does arrive is taken off
        // the queue by this call.
        return requests.poll(300, TimeUnit.MILLISECONDS) == null;
    }

    @Override
    public void close() {
        // A delay of 0 closes open exchanges without waiting for them.
        server.stop(0);
    }
}
