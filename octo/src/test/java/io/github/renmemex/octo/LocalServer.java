/*
 * Serves canned HTTP answers on a free localhost port and records what it receives. Tests queue
 * answers for each path with answer, point a client at url, and then inspect requests or call
 * count. handle records each request before it picks an answer, and close stops the server.
 */
package io.github.renmemex.octo;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.github.renmemex.octo.internal.OctoJson;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local HTTP server for tests: answers each path from a queue (the last answer repeats) and records requests. */
final class LocalServer implements AutoCloseable {

    record Request(String method, String path, String authorization, JsonNode body) {
    }

    private record Answer(int status, String body) {
    }

    /**
     * Server threads add to this list while tests read it, so a thread-safe list is used.
     */
    final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Deque<Answer>> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    LocalServer() throws IOException {
        // Port 0 asks the system for a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    LocalServer answer(String path, String body) {
        return answer(path, 200, body);
    }

    LocalServer answer(String path, int status, String body) {
        answers.computeIfAbsent(path, p -> new ArrayDeque<>()).add(new Answer(status, body));
        return this;
    }

    long count(String path) {
        return requests.stream().filter(r -> r.path().equals(path)).count();
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        requests.add(new Request(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Authorization"),
                body.isEmpty() ? null : OctoJson.parseObject(body)));
        Deque<Answer> queue = answers.get(path);
        // Answers are used up until one remains, which then repeats: queued answers A and B give
        // A, B, B, B. A path with no queue gets 404 and an empty body.
        Answer a = queue == null ? new Answer(404, "") : queue.size() > 1 ? queue.poll() : queue.peek();
        byte[] out = a.body().getBytes(StandardCharsets.UTF_8);
        // For HttpServer, a length of -1 declares that no body follows, which an empty answer
        // needs.
        ex.sendResponseHeaders(a.status(), out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    @Override
    public void close() {
        // A delay of zero stops the server at once, without waiting for exchanges still in
        // progress.
        server.stop(0);
    }
}
