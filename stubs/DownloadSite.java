/*
 * Stand-in download site, not part of the product. It serves the files of one folder over HTTP,
 * with the Content-Type, Content-Encoding and Content-Length that HttpDownloader reads, and is
 * reached directly or through the download dialog's proxy setting (proxy requests carry the whole
 * URL, so the named hosts never need to resolve). It stands in for the pages the page handlers
 * name:
 *   - a prdownloads.sourceforge URL answers with a page of mirror links ending ?use_mirror=NAME,
 *     and a mirror link with a META refresh page that points at the file;
 *   - /servlets/Login?file=NAME answers with a login form, and a POST with a non-empty loginID
 *     with the file (a plain sign-in stand-in: any password is taken).
 * Any other path serves the file named by its last segment.
 *
 * Run: java stubs/DownloadSite.java FOLDER PORT
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DownloadSite {

    public static void main(String[] args) throws IOException {
        final File folder = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            try {
                answer(folder, exchange);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Download site for " + folder.getAbsolutePath() + " on port " + args[1]);
    }

    static void answer(File folder, HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        String name = path.substring(path.lastIndexOf('/') + 1);
        System.out.println(exchange.getRequestMethod() + " " + uri);

        if (path.startsWith("/servlets/Login")) {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            String login = parameter(body, "loginID");
            if (!exchange.getRequestMethod().equals("POST") || login == null || login.isEmpty()) {
                page(exchange, "<html><body><form method=\"post\" action=\"" + path + "?" + query + "\">"
                        + "Login <input name=\"loginID\"> Password <input type=\"password\" name=\"password\">"
                        + "<input type=\"submit\" name=\"Login\" value=\"Login\"></form></body></html>");
                return;
            }
            name = parameter(query, "file");
        } else if (host != null && host.startsWith("prdownloads.sourceforge")) {
            String mirror = parameter(query, "use_mirror");
            if (mirror == null) {
                page(exchange, "<html><body>Choose a mirror:<br>"
                        + "<a href=\"" + path + "?use_mirror=local\">local</a><br>"
                        + "<a href=\"" + path + "?use_mirror=backup\">backup</a></body></html>");
            } else {
                page(exchange, "<html><head><META HTTP-EQUIV=\"refresh\" content=\"0; URL=http://dl.sourceforge.net/"
                        + mirror + "/" + name + "\"></head><body>Downloading " + name + "</body></html>");
            }
            return;
        }

        File file = new File(folder, name);
        if (name.isEmpty() || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String type = "application/octet-stream";
        if (name.endsWith(".zip")) {
            type = "application/zip";
        } else if (name.endsWith(".jar")) {
            type = "application/x-jar";
        } else if (name.endsWith(".tar.gz") || name.endsWith(".tgz")) {
            type = "application/x-tar";
            exchange.getResponseHeaders().set("Content-Encoding", "x-gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, file.length());
        OutputStream out = exchange.getResponseBody();
        Files.copy(file.toPath(), out);
        out.close();
    }

    static void page(HttpExchange exchange, String html) throws IOException {
        byte[] bytes = html.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    static String parameter(String encoded, String name) throws IOException {
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            }
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
