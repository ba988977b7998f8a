// Stand-in for the game's server at api.game.example, run in-process by the start and the tests on this machine's
// loopback; the app reaches it through the http.proxyHost/http.proxyPort setting. It serves one game folder.
package example.game;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer implements Closeable {
    public static final String ZIP = "game.zip";
    /** Each request as "path req", in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The zip name that checkVersion.php offers; only ZIP is there to download. */
    public volatile String zipName = ZIP;
    /** When set, served as ZIP in place of the zipped folder. */
    public volatile byte[] zip;
    /** When set, checkVersion.php answers this body in place of the version; "" answers 404 Not Found. */
    public volatile String versionAnswer;
    private final Path dir;
    private final ServerSocket socket;

    public GameServer(File dir) throws IOException {
        this.dir = dir.toPath();
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("http.proxyPort")));
        Thread thread = new Thread(this::serve, "game-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException ignored) {
                // closed, or a client went away
            }
        }
    }

    // The request line is "GET http://api.game.example/path?req={...}&demo=0 HTTP/1.1", the JSON raw, spaces and all.
    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        if (line == null) {
            return;
        }
        String header;
        do {
            header = in.readLine();
        } while (header != null && !header.isEmpty());
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
        target = target.substring(target.indexOf('/', target.indexOf("://") + 3));
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);
        String req = query < 0 ? "" : target.substring(query + 1).replaceFirst("^req=", "").replaceFirst("&demo=.*$", "");
        requests.add(path + " " + req);
        System.out.println("server: " + path + " " + req);

        String type = "text/plain";
        byte[] body = new byte[0];
        int status = 200;
        if (path.endsWith("/checkVersion.php")) {
            String version = field(new String(Files.readAllBytes(dir.resolve("http/egret/game/version.json")), StandardCharsets.UTF_8), "version");
            body = ("{\"data\":{\"version\":\"" + version + "\",\"appresUrl\":\"http://api.game.example/game/res/\",\"zipname\":\""
                    + zipName + "\",\"update\":" + (version.equals(field(req, "h5version")) ? 0 : 1) + "}}").getBytes(StandardCharsets.UTF_8);
            type = "application/json";
            if (versionAnswer != null) {
                body = versionAnswer.getBytes(StandardCharsets.UTF_8);
                status = versionAnswer.isEmpty() ? 404 : 200;
            }
        } else if (path.equals("/game/res/" + ZIP)) {
            body = zip != null ? zip : zipFolder();
            type = "application/zip";
        } else if (!path.endsWith("/downloaderror.php") && !path.endsWith("/buriedpoint.php")) {
            status = 404;
        }
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private byte[] zipFolder() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir)) {
            for (Path file : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                zip.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
