/*
 * Runs the application in a real servlet container. The constructor copies the main web folder and
 * then the test pages into one temporary root, and tests may add files under root before start
 * binds Jetty to a free loopback port. get and submit send requests through one client that keeps
 * cookies, so consecutive calls share one session.
 */
package com.adobe.gl;

import java.io.File;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The real web application (src/main/webapp and the test pages) in an embedded Jetty on a free port. */
public class WebApp implements AutoCloseable {
    public final String root;
    /**
     * Port 0 lets the OS pick a free port; url reads the real one, which is known only after
     * start.
     */
    public final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
    public final WebAppContext app;
    /**
     * The cookie store carries the session cookie between calls; the default HttpClient does not
     * follow redirects, so a 302 reaches the caller.
     */
    public final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    public WebApp() throws Exception {
        root = Files.createTempDirectory("webapp").toString();
        copy(Path.of(Pages.WEBAPP));
        // Test pages are copied second; Files.copy without a replace option throws if one has the
        // same relative path as a main file.
        copy(Path.of("src/test/webapp"));
        app = new WebAppContext(root, "/");
        // Parent-first loading makes the webapp use the same classes as the test classpath.
        app.setParentLoaderPriority(true);
        app.addServletContainerInitializer(new JettyJasperInitializer());
        server.setHandler(app);
    }

    public WebApp start() throws Exception {
        server.start();
        return this;
    }

    private void copy(Path from) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The walk yields its start folder first; that relativizes to an empty path, so to
                // is root itself and mkdirs does nothing.
                File to = new File(root, from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    to.mkdirs();
                } else {
                    Files.copy(p, to.toPath());
                }
            }
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
    }

    public HttpResponse<String> get(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url(path))).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Posts form number n of a page as a browser does: its inputs, with fields (name, value pairs) set. */
    public HttpResponse<String> submit(String path, String page, int n, String... fields) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        // Element 0 of the split is the text before the first form, so n=0 selects the first form.
        // Only inputs whose name precedes value, optionally after type='hidden', with either quote
        // style, are collected.
        Matcher m = Pattern.compile("<input (?:type='hidden' )?name=['\"]([^'\"]*)['\"] value=['\"]([^'\"]*)['\"]")
            .matcher(page.split("<form")[n + 1]);
        while (m.find()) {
            form.put(m.group(1), m.group(2));
        }
        for (int i = 0; i < fields.length; i += 2) {
            // Given fields replace scraped values of the same name, and LinkedHashMap keeps page
            // order.
            form.put(fields[i], fields[i + 1]);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // Each pair was prefixed with '&', and substring(1) drops the first one, so at least one
        // input or field must exist.
        return http.send(HttpRequest.newBuilder(URI.create(url(path))).header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body.substring(1))).build(), HttpResponse.BodyHandlers.ofString());
    }

    public void close() throws Exception {
        server.stop();
    }
}
