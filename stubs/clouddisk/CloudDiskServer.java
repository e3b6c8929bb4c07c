// Stand-in for the cloud-disk server (outside code): a MockWebServer serving a real local folder; see the class comment.
package clouddisk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the cloud-disk server (outside code that cannot be had): an okhttp MockWebServer
 * whose Dispatcher serves a real folder on this machine over HTTPS on localhost. It logs an
 * account in to an access key, lists a folder in pages in the asked order, sends image files as
 * their thumbnails, hands out download links for chosen files and limits them to a number of
 * downloads until a day. Its certificate is made on start and this process is made to trust it,
 * as a device trusts a real server's.
 */
public class CloudDiskServer extends Dispatcher {
    private static final long KEY_LIFETIME = 30 * 60 * 1000L;
    private static final List<String> FOLDER_TYPES = Arrays.asList("CLOUD", "MY", "COMPANY", "PUBLIC",
            "TRASH", "GUEST", "NOTIFICATION", "FAVORITE");

    private final MockWebServer server = new MockWebServer();
    private final File root;
    private final String user;
    private final String password;
    private final Map<String, Long> accessKeys = new ConcurrentHashMap<>();
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    private static class Link {
        final File file;
        long expiresAt = Long.MAX_VALUE;
        int downloadsLeft = -1;

        Link(File file) {
            this.file = file;
        }
    }

    public CloudDiskServer(File root, String user, String password) {
        this.root = root;
        this.user = user;
        this.password = password;
    }

    /** Starts the server and returns its domain ("host:port"), the domain the explorer is given. */
    public String start() throws IOException {
        String host = InetAddress.getByName("localhost").getCanonicalHostName();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("localhost").addSubjectAlternativeName(host).build();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).addPlatformTrustedCertificates()
                .build().sslSocketFactory());
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                .sslSocketFactory(), false);
        server.setDispatcher(this);
        server.start();
        return server.getHostName() + ":" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Every access key handed out so far expires now, as it would with time. */
    public void expireAccessKeys() {
        accessKeys.replaceAll((key, until) -> 0L);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            HttpUrl url = request.getRequestUrl();
            String body = request.getBody().readUtf8();
            switch (url.encodedPath()) {
                case "/cgi-bin/cloudAccessKey.cgi": return accessKey(JsonParser.parseString(body).getAsJsonObject());
                case "/cgi-bin/cloudList.cgi": return list(url);
                case "/cgi-bin/cloudXml.cgi": return thumbnail(body);
                case "/cgi-bin/cloudLink.cgi": return links(url);
                case "/cgi-bin/cloudExpire.cgi": return expire(url, JsonParser.parseString(body).getAsJsonObject());
                case "/cgi-bin/cloudDownload.cgi": return download(url.queryParameter("link"));
                default: return status(404);
            }
        } catch (Exception e) {
            return status(500);
        }
    }

    private MockResponse accessKey(JsonObject login) {
        Map<String, Object> answer = new HashMap<>();
        if (user.equals(string(login.get("id"))) && password.equals(string(login.get("password")))) {
            String key = UUID.randomUUID().toString();
            accessKeys.put(key, System.currentTimeMillis() + KEY_LIFETIME);
            answer.put("result", "success");
            answer.put("accessKey", key);
        } else {
            answer.put("result", "fail");
            answer.put("message", "The ID or password is wrong.");
        }
        return json(answer);
    }

    /** 0: valid, 1: unknown, 2: expired. */
    private int keyState(String key) {
        Long until = key == null ? null : accessKeys.get(key);
        return until == null ? 1 : until < System.currentTimeMillis() ? 2 : 0;
    }

    private MockResponse list(HttpUrl url) throws IOException {
        Map<String, Object> answer = new HashMap<>();
        int state = keyState(url.queryParameter("accessKey"));
        answer.put("errorCode", state);
        if (state != 0) return json(answer);
        File folder = file(url.queryParameter("key"));
        if (folder == null || !folder.isDirectory()) return status(404);
        List<File> files = new ArrayList<>(Arrays.asList(folder.listFiles()));
        files.sort(order(url.queryParameter("sort")));
        int offset = Math.min(Integer.parseInt(url.queryParameter("offset")), files.size());
        int end = Math.min(offset + Integer.parseInt(url.queryParameter("limit")), files.size());
        List<Map<String, Object>> items = new ArrayList<>();
        for (File file : files.subList(offset, end)) {
            items.add(item(file));
        }
        answer.put("items", items);
        answer.put("canLoadMore", end < files.size());
        return json(answer);
    }

    /** Folders first, then by "SIZE", "NAME" or "DATE", ":ASC" or ":DESC". */
    private Comparator<File> order(String sort) {
        String[] parts = (sort == null ? "" : sort).split(":");
        Comparator<File> by = parts[0].equals("SIZE") ? Comparator.comparingLong(this::size)
                : parts[0].equals("DATE") ? Comparator.comparingLong(File::lastModified)
                : Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER);
        if (parts.length > 1 && parts[1].equals("DESC")) by = by.reversed();
        return Comparator.comparing((File file) -> !file.isDirectory()).thenComparing(by);
    }

    /** A folder's size is that of the files directly in it. */
    private long size(File file) {
        if (!file.isDirectory()) return file.length();
        long size = 0;
        for (File child : file.listFiles()) {
            if (child.isFile()) size += child.length();
        }
        return size;
    }

    private Map<String, Object> item(File file) {
        String key = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        Map<String, Object> item = new HashMap<>();
        item.put("type", file.isDirectory() ? "folder" : "file");
        item.put("key", key);
        item.put("name", file.getName());
        item.put("size", String.valueOf(size(file)));
        item.put("date", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date(file.lastModified())));
        if (file.isDirectory()) {
            String type = file.getName().toUpperCase(Locale.ENGLISH);
            item.put("path", key);
            item.put("folderType", FOLDER_TYPES.contains(type) ? type : "CLOUD");
        }
        return item;
    }

    private MockResponse thumbnail(String body) throws IOException {
        Matcher matcher = Pattern.compile("<KEY>(.*?)</KEY>").matcher(body);
        File file = matcher.find() ? file(matcher.group(1)) : null;
        String name = file == null ? "" : file.getName().toLowerCase(Locale.ENGLISH);
        if (!name.matches(".*\\.(jpg|jpeg|png|gif|bmp)")) return status(404);
        return new MockResponse().setHeader("Content-Type", "image/" + name.substring(name.lastIndexOf('.') + 1))
                .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
    }

    private MockResponse links(HttpUrl url) throws IOException {
        if (keyState(url.queryParameter("accessKey")) != 0) return status(401);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String key : url.queryParameterValues("key")) {
            File file = file(key);
            if (file == null || !file.isFile()) return status(404);
            String token = UUID.randomUUID().toString();
            links.put(token, new Link(file));
            Map<String, Object> item = item(file);
            item.put("url", url.newBuilder().encodedPath("/cgi-bin/cloudDownload.cgi").query(null)
                    .addQueryParameter("link", token).build().toString());
            items.add(item);
        }
        return json(Map.of("items", items));
    }

    /** Each link then opens its file downloadCount times, until the end of the day expireDate falls on. */
    private MockResponse expire(HttpUrl url, JsonObject body) {
        if (keyState(url.queryParameter("accessKey")) != 0 || !user.equals(string(body.get("accountId")))) {
            return status(401);
        }
        int count = Integer.parseInt(string(body.get("downloadCount")));
        long until = body.get("expireDate").getAsLong() + 24 * 60 * 60 * 1000L;
        List<Map<String, Object>> files = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray("links")) {
            String address = element.getAsString();
            Link link = links.get(HttpUrl.get(address).queryParameter("link"));
            if (link == null) return status(404);
            link.downloadsLeft = count;
            link.expiresAt = until;
            files.add(Map.of("name", link.file.getName(), "size", String.valueOf(link.file.length()), "url", address));
        }
        return json(Map.of("files", files));
    }

    private synchronized MockResponse download(String token) throws IOException {
        Link link = token == null ? null : links.get(token);
        if (link == null || !link.file.isFile()) return status(404);
        if (link.downloadsLeft == 0 || link.expiresAt < System.currentTimeMillis()) return status(410);
        if (link.downloadsLeft > 0) link.downloadsLeft--;
        return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(link.file.toPath())));
    }

    /** The file a key names, if it lies inside the served folder. */
    private File file(String key) throws IOException {
        File file = new File(root, key == null ? "" : key);
        return file.exists() && file.getCanonicalPath().startsWith(root.getCanonicalPath()) ? file : null;
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private MockResponse json(Object answer) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(answer));
    }

    private static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }

    /** Serves FOLDER to USER with PASSWORD until stopped: java clouddisk.CloudDiskServer FOLDER USER PASSWORD */
    public static void main(String[] args) throws Exception {
        String domain = new CloudDiskServer(new File(args[0]), args[1], args[2]).start();
        System.out.println("Cloud-disk server for " + args[0] + ": domain " + domain);
        Thread.currentThread().join();
    }
}
