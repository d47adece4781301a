// Web stand-in for the sites the app fetches: serves stubs/web/www/<host>/<path> on 127.0.0.1 (HTTP 80, HTTPS 443).
package webstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers a request for http(s)://host/path?query with the file
 * <pre>
 *   www/&lt;host&gt;/&lt;path&gt;[@&lt;query&gt;]
 * </pre>
 * below stubs/web (the folder of the trust store named by javax.net.ssl.trustStore, else ./stubs/web):
 * <ul>
 * <li>host: the Host header, lower case, without the port;</li>
 * <li>path: the decoded url path; an empty path or one ending in "/" gets "index.html";</li>
 * <li>query: the decoded query string, appended after "@", with every character other than
 * A-Z a-z 0-9 . - _ = turned into "_" (so "&amp;", "/", "|", "?", blanks and non-ASCII all become "_");
 * a query longer than 100 characters after that keeps its first 100 and gets "~" plus the first
 * 8 hex digits of the MD5 of the whole turned query.</li>
 * </ul>
 * e.g. https://web.mobilelegends.com/news/detail-101?country=en is www/web.mobilelegends.com/news/detail-101@country=en,
 * http://toutiao.com/search_content/?offset=0&amp;count=20 is www/toutiao.com/search_content/index.html@offset=0_count=20.
 * A missing file answers 404 (and is logged with the file it looked for). The content type comes
 * from the extension of the path part (before "@"). Every answer says "Connection: close".
 * <p>
 * stubs/web/hosts maps each host the app fetches to 127.0.0.1 (surefire passes it as
 * jdk.net.hosts.file); trust.jks (password changeit) holds the key pair of both servers and is the
 * clients' trust store. It was made once with: keytool -genkeypair -alias webstandin -keyalg RSA
 * -keysize 2048 -validity 36500 -dname "CN=web stand-in" -storetype JKS -keystore trust.jks
 * -storepass changeit -keypass changeit -ext SAN=dns:&lt;each host of the hosts file&gt;,...,ip:127.0.0.1
 * (a host added to the hosts file needs the pair made again).
 */
public class WebStandIn {
    private static final String TAG = "WebStandIn";
    public static final File DIR = new File(System.getProperty("javax.net.ssl.trustStore",
            "stubs/web/trust.jks")).getAbsoluteFile().getParentFile();
    private static final String PASSWORD = "changeit";
    private static boolean mStarted = false;

    /**
     * Starts both servers once per class loader; a port another process holds (another build on
     * this machine) is taken as that stand-in already running.
     */
    public static synchronized void start() {
        if (mStarted) {
            return;
        }
        try {
            ServerSocket front = new ServerSocket();
            if (bind(front, 80)) {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                serve(http);
                front(front, http.getAddress().getPort());
            }
            HttpsServer https = HttpsServer.create();
            if (bind(https, 443)) {
                KeyStore ks = KeyStore.getInstance("JKS");
                InputStream in = new FileInputStream(new File(DIR, "trust.jks"));
                ks.load(in, PASSWORD.toCharArray());
                in.close();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, PASSWORD.toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                serve(https);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        mStarted = true;
    }

    /**
     * false when another process (another build on this machine) holds the port: it is taken as
     * the running stand-in.
     */
    private static boolean bind(Object server, int port) throws IOException {
        try {
            if (server instanceof ServerSocket) {
                ((ServerSocket) server).bind(new InetSocketAddress("127.0.0.1", port));
            } else {
                ((HttpServer) server).bind(new InetSocketAddress("127.0.0.1", port), 0);
            }
            return true;
        } catch (BindException e) {
            System.out.println(TAG + ": port " + port + " already taken, using the server there");
            return false;
        }
    }

    private static void serve(HttpServer server) {
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Port 80 front: java.net.URI (and so HttpServer) answers 400 to a request line holding a
     * character such as "|", which the app's own urls hold and its clients send as is. The front
     * percent-encodes those in the request line, asks for "Connection: close" (one request per
     * connection) and pipes the rest to the HttpServer on an inner port.
     */
    private static void front(final ServerSocket front, final int inner) {
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket client = front.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                relay(client, inner);
                            }
                        }).start();
                    } catch (IOException e) {
                        System.out.println(TAG + ": " + e);
                    }
                }
            }
        }, TAG + " front");
        accept.setDaemon(true);
        accept.start();
    }

    private static void relay(final Socket client, int inner) {
        try {
            final Socket server = new Socket("127.0.0.1", inner);
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            String line = readLine(in);
            int first = line.indexOf(' ');
            int last = line.lastIndexOf(' ');
            if (first > 0 && last > first) {
                line = line.substring(0, first + 1) + encode(line.substring(first + 1, last)) + line.substring(last);
            }
            head.append(line).append("\r\n");
            while ((line = readLine(in)).length() > 0) {
                if (!line.toLowerCase().startsWith("connection:")) {
                    head.append(line).append("\r\n");
                }
            }
            head.append("Connection: close\r\n\r\n");
            server.getOutputStream().write(head.toString().getBytes("ISO-8859-1"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pipe(client, server);
                }
            }).start();
            pipe(server, client);
        } catch (IOException e) {
            System.out.println(TAG + ": " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    private static String encode(String target) {
        StringBuilder result = new StringBuilder();
        for (char c : target.toCharArray()) {
            if (c > ' ' && c < 127 && "\"<>\\^`{|}[] ".indexOf(c) < 0) {
                result.append(c);
            } else {
                result.append(String.format("%%%02X", (int) c));
            }
        }
        return result.toString();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
        }
        try {
            from.close();
            to.close();
        } catch (IOException e) {
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "";
        }
        host = host.toLowerCase().replaceAll(":\\d+$", "");
        String path = pathOf(exchange.getRequestURI());
        File file = new File(DIR, "www/" + host + "/" + path + queryOf(exchange.getRequestURI()));
        byte[] body;
        int code;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            code = 200;
            exchange.getResponseHeaders().set("Content-Type", contentType(path));
        } else {
            body = ("404 " + host + exchange.getRequestURI()).getBytes("UTF-8");
            code = 404;
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            System.out.println(TAG + ": 404 " + host + exchange.getRequestURI() + " (no " + file + ")");
        }
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static String pathOf(URI uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.length() == 0 || path.endsWith("/")) {
            path += "index.html";
        }
        return path;
    }

    static String queryOf(URI uri) {
        String query = uri.getQuery();
        if (query == null) {
            return "";
        }
        query = query.replaceAll("[^A-Za-z0-9._=-]", "_");
        if (query.length() > 100) {
            try {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(query.getBytes("UTF-8"));
                query = query.substring(0, 100) + "~" + String.format("%032x", new BigInteger(1, md5)).substring(0, 8);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return "@" + query;
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("html") || ext.equals("htm") || ext.equals("shtml")) {
            return "text/html; charset=utf-8";
        }
        if (ext.equals("json")) {
            return "application/json; charset=utf-8";
        }
        if (ext.equals("js")) {
            return "application/javascript; charset=utf-8";
        }
        if (ext.equals("txt")) {
            return "text/plain; charset=utf-8";
        }
        if (ext.equals("png")) {
            return "image/png";
        }
        if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        }
        if (ext.equals("mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    public static void main(String[] args) {
        start();
        System.out.println(TAG + ": serving " + new File(DIR, "www") + " on 127.0.0.1:80 and :443");
    }
}
