/*
 * Starts one local HTTP server for the class on a free loopback port, with two fixed pages
 * registered before it starts, and points the news parser at them. One test walks a pipe-separated
 * key path down a JSON feed; the other applies content replacements to an HTML list before a
 * pattern pulls out named groups. The server is stopped after all tests.
 */
package com.velvono.common.ui;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

/**
 * The news parser on a feed and a list page served by a small local server: a JSON feed whose
 * list sits three levels down, and an html list whose last replacement turns a tag into nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsParserTest {

    /**
     * Shared by every test in the class; created once in start and stopped in stop.
     */
    private static HttpServer server;

    private static void page(String path, String body) {
        // The body is turned into bytes once, so the length header always matches what is written.
        final byte[] bytes = body.getBytes();
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private static String url(String path) {
        // The server was created on port 0, which lets the system choose a free port, so the real
        // port is read back here.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @BeforeClass
    public static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page("/feed", "{\"data\":{\"feed\":{\"items\":[{\"title\":\"Patch notes\"},{\"title\":\"Events\"}]}}}");
        page("/list", "<li><h1>Patch notes</h1><p class=\"time\">2017-10-18</p></li>");
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void arrayKeyWalksEveryLevel() {
        // "data|feed|items" steps into data, then feed, then items; the two titles give a length
        // of 2.
        JSONArray items = new NewsParser(url("/feed"), "data|feed|items").parse(1);
        assertEquals(2, items.length());
    }

    @Test
    public void replacementByNothingAtTheEndOfTheList() throws Exception {
        // The pattern splits each item on '@' into name and time, but the raw page has no '@'.
        NewsParser np = new NewsParser("", "<h1>([^@]+)@([^<]+)<", new String[] { "name", "time" }, url("/list"));
        // The ';'-separated lists pair up: '<p class="time">' becomes '@', and '</h1>' pairs with
        // the empty entry after the last ';'. The item becomes '<li><h1>Patch
        // notes@2017-10-18</p></li>', so name is "Patch notes" and time is "2017-10-18".
        np.setContentReplacement("<p class=\"time\">;</h1>", "@;");
        JSONArray items = np.parse(1);
        assertEquals("Patch notes", items.getJSONObject(0).getString("name"));
        assertEquals("2017-10-18", items.getJSONObject(0).getString("time"));
    }
}
