/*
 * A stand-in for the news site http://newsfeed.example/, which can't be reached here: it serves
 * invented posts from the class path resource /newsfeed/posts.json, in the markup the app's
 * NewsTimelineParser and ArticleParser read, on 127.0.0.1:80, for the tests and the start command
 * (main). Point newsfeed.example at it with -Djdk.net.hosts.file=stubs/hosts.
 * Routes: /posts/[page/N/] and /tag/<tag>/[page/N/] (5 posts a page, newest first, 404 past the
 * end; the tag may be URL-encoded), a post at /2014/05/<slug>/, /images/<name>.png; else 404.
 * A raw path in FAILING answers 404 too, as a page that can't be had; one in HELD is answered only
 * once it has left HELD, as a slow page. A test adds and removes them.
 */
package newsfeed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class NewsfeedServer {
    static final String HOST = "http://newsfeed.example";
    static final int PER_PAGE = 5;
    static final Pattern LISTING = Pattern.compile("/(?:posts|tag/([^/]+))(?:/page/(\\d{1,6}))?/?");

    public static final Set<String> FAILING = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> HELD = Collections.synchronizedSet(new HashSet<String>());
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    private static boolean started;
    private static List<JSONObject> posts;
    private static byte[] png;

    /** Runs the server until the JVM is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /**
     * Starts the server once. If port 80 is taken (as when another class loader of this JVM, such
     * as Robolectric's, runs it), it counts as running, but requests() then stays empty here.
     */
    public static synchronized void start() {
        if (started) return;
        try {
            posts = load();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", NewsfeedServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, NewsfeedServer::daemon));
            // The dispatcher thread takes its daemon flag from the thread that starts the server.
            Thread starter = daemon(server::start);
            starter.start();
            starter.join();
        } catch (BindException e) { // already running
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "newsfeed");
        t.setDaemon(true);
        return t;
    }

    /** The raw paths of the requests served so far, oldest first. */
    public static List<String> requests() {
        return REQUESTS;
    }

    static List<JSONObject> load() throws IOException {
        try (InputStream in = NewsfeedServer.class.getResourceAsStream("/newsfeed/posts.json")) {
            if (in == null) throw new FileNotFoundException("/newsfeed/posts.json");
            List<JSONObject> list = JSON.parseArray(new String(in.readAllBytes(), UTF_8), JSONObject.class);
            list.sort(Comparator.comparing((JSONObject p) -> p.getString("date")).reversed());
            return list;
        }
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getRawPath();
        REQUESTS.add(path);
        byte[] body = null;
        String type = "text/html; charset=UTF-8";
        try {
            while (HELD.contains(path)) Thread.sleep(10);
            Matcher m = LISTING.matcher(path);
            if (FAILING.contains(path)) { // body stays null: a 404
            } else if (m.matches()) {
                body = listing(m.group(1) == null ? null : URLDecoder.decode(m.group(1), UTF_8),
                        m.group(2) == null ? 1 : Integer.parseInt(m.group(2)));
            } else if (path.matches("/images/[^/]+\\.png")) {
                body = png();
                type = "image/png";
            } else {
                for (JSONObject p : posts) {
                    if (path.equals(path(p)) || (path + "/").equals(path(p))) body = article(p);
                }
            }
        } catch (IllegalArgumentException e) { // a bad %-escape: 404
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int code = body == null ? 404 : 200;
        if (body == null) body = "<html><body>404 Not Found</body></html>".getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** One page of the timeline, of all posts or of those with the tag; null past the end. */
    static byte[] listing(String tag, int page) {
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject p : posts) {
            if (tag == null || p.getJSONArray("tags").contains(tag)) chosen.add(p);
        }
        int from = (page - 1) * PER_PAGE;
        if (page < 1 || from >= chosen.size()) return null;
        StringBuilder b = head(tag == null ? "Posts" : "Tag: " + tag);
        for (JSONObject p : chosen.subList(from, Math.min(chosen.size(), from + PER_PAGE))) {
            b.append("<article><h2 class=\"entry-title\"><a href=\"").append(HOST + path(p)).append("\">")
                    .append(esc(p.getString("title"))).append("</a></h2>\n<div class=\"entry-content\">")
                    .append(image(p)).append("<p>").append(esc(p.getJSONArray("paragraphs").getString(0)))
                    .append("</p></div>\n<footer><a href=\"").append(HOST).append("/category/news/\">新闻</a>");
            for (Object t : p.getJSONArray("tags")) {
                b.append(" <a href=\"").append(HOST).append("/tag/").append(URLEncoder.encode((String) t, UTF_8))
                        .append("/\" rel=\"tag\">").append(esc((String) t)).append("</a>");
            }
            b.append(' ').append(time(p)).append("</footer></article>\n");
        }
        return b.append("</body></html>\n").toString().getBytes(UTF_8);
    }

    /** A post's own page. */
    static byte[] article(JSONObject p) {
        StringBuilder b = head(p.getString("title")).append("<article><h1 class=\"entry-title\">")
                .append(esc(p.getString("title"))).append("</h1>\n<div class=\"entry-content\">").append(image(p));
        for (Object para : p.getJSONArray("paragraphs")) b.append("<p>").append(esc((String) para)).append("</p>");
        if (p.containsKey("linkUrl")) {
            b.append("<p>官网：<a href=\"").append(esc(p.getString("linkUrl"))).append("\">")
                    .append(esc(p.getString("linkText"))).append("</a></p>");
        }
        b.append("</div>\n<div class=\"yarpp-related\"><h3>相关文章</h3>");
        for (Object slug : p.getJSONArray("related")) {
            for (JSONObject r : posts) {
                if (r.getString("slug").equals(slug)) {
                    b.append("<a href=\"").append(HOST + path(r)).append("\">").append(esc(r.getString("title"))).append("</a> ");
                }
            }
        }
        String author = p.getString("author");
        b.append("</div>\n<div class=\"entry-meta\">").append(time(p)).append(" <a href=\"").append(HOST)
                .append("/author/").append(author.toLowerCase().replace(' ', '-')).append("/\" rel=\"author\">")
                .append(esc(author)).append("</a></div></article>\n</body></html>\n");
        return b.toString().getBytes(UTF_8);
    }

    static StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>").append(esc(title))
                .append("</title></head><body>\n");
    }

    static String path(JSONObject p) {
        String d = p.getString("date");
        return "/" + d.substring(0, 4) + "/" + d.substring(5, 7) + "/" + p.getString("slug") + "/";
    }

    static String image(JSONObject p) {
        return "<p><img src=\"" + HOST + "/images/" + p.getString("slug") + ".png\" alt=\"\"></p>";
    }

    /** The permalink with the time, as 2014-05-20T10:00:00+0800 (no colon in the offset). */
    static String time(JSONObject p) {
        String d = p.getString("date");
        return "<a href=\"" + HOST + path(p) + "\" rel=\"bookmark\"><time datetime=\"" + d + "\">" + d.substring(0, 10)
                + "</time></a>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static synchronized byte[] png() throws IOException {
        if (png == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 40; i++) img.setRGB(i % 64, i / 64, 0x4A90A4);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
        }
        return png;
    }
}
