// Stand-in for the app's servers (the CDN at cdn.cfp-server.example and Amazon S3): one small HTTPS
// server on this machine, JDK only, serving files from a data folder. stubs/server/hosts points the
// names at it, stubs/server/regions.xml points the AWS SDK's S3 regions at those names.
//   https://cdn.cfp-server.example/<path>        -> <data>/cdn/<path>
//   S3 GetObject, path style (<host>/<bucket>/<key>) or virtual-host style (<bucket>.<host>/<key>)
//                                                -> <data>/s3/<bucket>/<key>, else S3's 404 error document
// A file in the overlay folder, if one is given, is served in place of the data folder's: tests put
// changed server data there.
// Run: java stubs/server/StandInServer.java <data folder> <PKCS12 key store> <password> <port> [overlay folder]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final String CDN_HOST = "cdn.cfp-server.example";

    private final Path mData;
    private final Path mOverlay;

    StandInServer(Path data, Path overlay) {
        mData = data;
        mOverlay = overlay;
    }

    public static void main(String[] args) throws Exception {
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[3]));
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        StandInServer standIn = new StandInServer(Paths.get(args[0]), args.length > 4 ? Paths.get(args[4]) : null);
        server.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("stand-in server listening on " + address);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8.name()).substring(1);
        System.out.println(exchange.getRequestMethod() + " " + host + "/" + path);
        if (host.equals(CDN_HOST)) {
            Path file = find("cdn/" + path);
            if (file == null) {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, contentType(file), Files.readAllBytes(file));
            }
            return;
        }
        // S3: a host that starts with "<bucket>.s3" names the bucket; otherwise the path's first segment does
        String bucket;
        String key;
        int s3 = host.indexOf(".s3");
        if (s3 > 0) {
            bucket = host.substring(0, s3);
            key = path;
        } else {
            int slash = path.indexOf('/');
            bucket = slash < 0 ? path : path.substring(0, slash);
            key = slash < 0 ? "" : path.substring(slash + 1);
        }
        if (!Files.isDirectory(mData.resolve("s3").resolve(bucket))) {
            sendS3Error(exchange, "NoSuchBucket", "The specified bucket does not exist", bucket, key);
            return;
        }
        Path file = find("s3/" + bucket + "/" + key);
        if (file == null) {
            sendS3Error(exchange, "NoSuchKey", "The specified key does not exist.", bucket, key);
        } else {
            send(exchange, 200, contentType(file), Files.readAllBytes(file));
        }
    }

    /** The file for this path, from the overlay first, or null when there is none (or the path leaves the folder). */
    private Path find(String path) {
        for (Path root : new Path[]{mOverlay, mData}) {
            Path file = root == null ? null : root.resolve(path).normalize();
            if (file != null && file.startsWith(root.normalize()) && Files.isRegularFile(file)) {
                return file;
            }
        }
        return null;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".json")) {
            return "application/json";
        }
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return name.endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    private static void sendS3Error(HttpExchange exchange, String code, String message, String bucket, String key) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><BucketName>" + bucket + "</BucketName><Key>" + key + "</Key><RequestId>" + System.nanoTime()
                + "</RequestId></Error>";
        send(exchange, 404, "application/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
