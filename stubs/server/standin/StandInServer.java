package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Local stand-in for the servers the app talks to, on 127.0.0.1: the config server (configs, task
 * definitions, FAQ and privacy texts), the report collector (StoreMessage/PostPlain on the
 * primary, secondary and realtime URLs), the feedback and incident service (s2, i2, c2, sr2),
 * the speed-test hosts (download files, upload scripts, HTTP ping target, website test page), the
 * video host the video test reads, the short-URL service and the IP geolocation service.
 * Everything it answers is worked out from the request and from the files in its data folder:
 * web/ (static files; files under web/mobile_clients/misc/ are sent as Base64 of gzip),
 * videos/ID/ (ITAG.mp4, title.txt, thumb.jpg), speedtests.txt, incidents.txt, iplocation.txt
 * (';'-separated tables with a header line) and server.properties (config.id, taskdef.id,
 * response.salt). Received reports are kept in memory and written to received/.
 */
public final class StandInServer {
    /** ECMA-182 polynomial of the report header checksum. */
    private static final long POLY = 0x42F0E1EBA9EA3693L;
    /** Radius in km of the reference results and incidents that count as nearby. */
    private static final double RADIUS_KM = 25.0;
    private static final Pattern TESTVEC = Pattern.compile(".*/testfolder/testvec_(\\d+)(M?)\\.bin");
    private static final Pattern VIDEO_ID = Pattern.compile("(?:^|[?&])v=([\\w-]+)");

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Report> reports = new CopyOnWriteArrayList<Report>();
    private final List<Transfer> transfers = new CopyOnWriteArrayList<Transfer>();
    private final Set<String> seenBodies = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String> shortUrls = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** One report received on a PostPlain URL. */
    public static final class Report {
        /** Path before "PostPlain", e.g. "/primary/Services/StoreMessage/". */
        public final String channel;
        public final boolean encrypted;
        /** Header TLV fields by hex tag (values in hex), plus "flags". */
        public final Map<String, String> fields;
        /** Report text when readable, else the Base64 body as received. */
        public final String body;

        Report(String channel, boolean encrypted, Map<String, String> fields, String body) {
            this.channel = channel; this.encrypted = encrypted; this.fields = fields; this.body = body;
        }
    }

    /** One speed-test transfer: bytes sent by a download or counted from an upload. */
    public static final class Transfer {
        public final String path;
        public final boolean upload;
        public final long bytes;
        public final long millis;

        Transfer(String path, boolean upload, long bytes, long millis) {
            this.path = path; this.upload = upload; this.bytes = bytes; this.millis = millis;
        }
    }

    private StandInServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static StandInServer start(File dataDir) throws IOException {
        return start(dataDir, 0);
    }

    /** Port 0 picks a free port. */
    public static StandInServer start(File dataDir, int port) throws IOException {
        StandInServer s = new StandInServer(dataDir, port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public File dataDir() {
        return dataDir;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<Report> reports() {
        return new ArrayList<Report>(reports);
    }

    public List<Transfer> transfers() {
        return new ArrayList<Transfer>(transfers);
    }

    /** Runs the server for the start command: java standin.StandInServer DATA_DIR [PORT]. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            boolean post = "POST".equals(ex.getRequestMethod());
            Matcher vec = TESTVEC.matcher(path);
            if (path.contains("..") || (query != null && query.contains(".."))) {
                send(ex, 403, "text/plain", new byte[0]);
            } else if (post && path.endsWith("/PostPlain")) {
                storeReport(ex, path.substring(0, path.length() - "PostPlain".length()));
            } else if (path.matches(".*/Services/(Feedback|Incidents)/(s2|sr2|i2|c2)")) {
                feedback(ex, path.substring(path.lastIndexOf('/') + 1), query);
            } else if (post && path.endsWith("/Services/IPLocation/Locate")) {
                ipLocation(ex);
            } else if (path.endsWith("/shorten")) {
                shorten(ex, query);
            } else if (path.startsWith("/s/") && shortUrls.containsKey(path.substring(3))) {
                ex.getResponseHeaders().set("Location", shortUrls.get(path.substring(3)));
                send(ex, 302, "text/plain", new byte[0]);
            } else if (vec.matches()) {
                long size = Long.parseLong(vec.group(1)) * 1024L * ("M".equals(vec.group(2)) ? 1024L : 1L);
                download(ex, path, size);
            } else if (post && path.matches(".*/testfolder/[^/]+\\.php")) {
                upload(ex, path);
            } else if (path.endsWith("/watch")) {
                watchPage(ex, videoId(query));
            } else if (path.endsWith("/oembed")) {
                String title = readText(new File(dataDir, "videos/" + videoId(query) + "/title.txt"));
                send(ex, title == null ? 404 : 200, "application/json",
                        utf8("{\"title\":\"" + json(title == null ? "" : title.trim()) + "\"}"));
            } else if (path.matches("/vi/[^/]+/hqdefault\\.jpg")) {
                sendFile(ex, new File(dataDir, "videos/" + path.split("/")[2] + "/thumb.jpg"), false);
            } else if (path.endsWith("/videoplayback")) {
                sendFile(ex, videoFile(param(query, "id"), param(query, "itag")), false);
            } else {
                File f = new File(dataDir, "web" + ex.getRequestURI().getPath());
                sendFile(ex, f.isDirectory() ? new File(f, "index.html") : f, path.contains("/mobile_clients/misc/"));
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", utf8(String.valueOf(e)));
            } catch (IOException headersAlreadySent) {
                // the answer was under way
            }
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ report upload

    /**
     * Body "payload=" + header "00E6" flags(8) "1" enc "A3" length(4) + TLV hex scrambled with the
     * CRC-64 of the plain header + that CRC (16 hex) + Base64 of the gzipped report (AES when enc
     * is 2, which stays as received). "payload=00E00B0000" + text is the client's fallback.
     */
    private void storeReport(HttpExchange ex, String channel) throws IOException {
        String all = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        Report report = null;
        if (all.startsWith("payload=00E00B0000")) {
            report = new Report(channel, false, new LinkedHashMap<String, String>(), all.substring(18));
        } else if (all.length() >= 28 && all.substring(8, 28).matches("00E6[0-9A-Fa-f]{8}1[02]A3[0-9A-Fa-f]{4}")) {
            String s = all.substring(8);
            int end = 20 + 2 * Integer.parseInt(s.substring(16, 20), 16);
            if (s.length() >= end + 16 && s.substring(20, end + 16).matches("[0-9A-Fa-f]*")) {
                byte[] prefix = hex(s.substring(0, 20));
                byte[] masked = hex(s.substring(20, end));
                long sum = Long.parseUnsignedLong(s.substring(end, end + 16), 16);
                byte[] tlv = unmask(masked, sum);
                if (crc64(concat(prefix, tlv)) != sum) tlv = crc64(concat(prefix, masked)) == sum ? masked : null;
                String data = s.substring(end + 16);
                boolean encrypted = s.charAt(13) == '2';
                try {
                    byte[] raw = Base64.getDecoder().decode(data);
                    String text = encrypted ? data : new String(gunzip(raw), StandardCharsets.UTF_8);
                    Map<String, String> fields = parseTlv(tlv);
                    fields.put("flags", s.substring(4, 12));
                    report = new Report(channel, encrypted, fields, text);
                } catch (IOException | RuntimeException e) {
                    // no Base64, no gzip or no valid checksum (tlv null): rejected below
                }
            }
        }
        if (report == null) {
            send(ex, 400, "application/json", utf8("{\"status\":0,\"length\":" + all.length() + "}"));
            return;
        }
        boolean fresh = seenBodies.add(all);
        if (fresh) {
            int n;
            synchronized (reports) {
                reports.add(report);
                n = reports.size();
            }
            File dir = new File(dataDir, "received");
            dir.mkdirs();
            Files.write(new File(dir, "report-" + n + ".txt").toPath(),
                    utf8(report.channel + "\n" + report.fields + "\n\n" + report.body));
        }
        Properties props = properties();
        StringBuilder sb = new StringBuilder("{\"status\":").append(fresh ? 100 : 10)
                .append(",\"length\":").append(all.length());
        if (props.getProperty("config.id") != null) {
            sb.append(",\"config\":").append(Long.parseLong(props.getProperty("config.id").trim()));
        }
        if (props.getProperty("taskdef.id") != null) {
            sb.append(",\"taskdef\":").append(Long.parseLong(props.getProperty("taskdef.id").trim()));
        }
        send(ex, 200, "application/json", utf8(sb.append("}").toString()));
    }

    private static Map<String, String> parseTlv(byte[] tlv) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (int i = 0; i + 2 <= tlv.length; ) {
            int len = tlv[i + 1] & 0xff;
            if (i + 2 + len > tlv.length) break;
            fields.put(String.format("%02X", tlv[i] & 0xff), toHex(Arrays.copyOfRange(tlv, i + 2, i + 2 + len)));
            i += 2 + len;
        }
        return fields;
    }

    static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            for (int i = 7; i >= 0; i--) {
                boolean bit = ((b >> i) & 1) != 0;
                boolean top = crc < 0;
                crc <<= 1;
                if (bit ^ top) crc ^= POLY;
            }
        }
        return crc;
    }

    /** The header scramble: a bit stream run from the key through the CRC-64 register. */
    static byte[] unmask(byte[] data, long key) {
        byte[] out = data.clone();
        for (int j = 0; j < out.length; j++) {
            int b = 0;
            for (int i = 0; i < 8; i++) {
                boolean top = key < 0;
                key = top ? (key << 1) ^ POLY : key << 1;
                b = (b << 1) | (top ? 1 : 0);
            }
            out[j] ^= (byte) b;
        }
        return out;
    }

    // ------------------------------------------------------------------ feedback and incidents

    /** Query "?" + 16 hex signature + Base64("lat=..;lon=..;cc=..;[it=..;pv=..;ct=..;ns=..;]"). */
    private void feedback(HttpExchange ex, String action, String query) throws IOException {
        Map<String, String> req = new LinkedHashMap<String, String>();
        String decoded = new String(Base64.getDecoder().decode(query.substring(16)), StandardCharsets.UTF_8);
        for (String pair : decoded.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) req.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        double lat = Double.parseDouble(req.get("lat"));
        double lon = Double.parseDouble(req.get("lon"));
        String cc = req.get("cc").trim();
        StringBuilder sb = new StringBuilder();
        if ("s2".equals(action) || "sr2".equals(action)) {
            // Reference values: medians of the stored results near the user, per Wi-Fi (w) and
            // mobile (m); sr2 keeps only results of the same cell type and network. "sr" (share
            // of time with a good signal) and "dr" (share of failed connection setups) are
            // fractions and stay unrounded.
            List<Map<String, String>> near = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : table("speedtests.txt")) {
                boolean place = (lat == 0 && lon == 0) || km(lat, lon, row) <= RADIUS_KM;
                boolean country = cc.isEmpty() || row.getOrDefault("cc", "").isEmpty() || cc.equalsIgnoreCase(row.get("cc"));
                boolean same = !"sr2".equals(action)
                        || (matches(req.get("ct"), row.get("ct")) && matches(req.get("ns"), row.get("ns")));
                if (place && country && same) near.add(row);
            }
            sb.append("{\"res\":").append(near.isEmpty() ? 1 : 0).append(",\"fbk\":[");
            String sep = "";
            for (String kind : new String[] {"d", "u", "p", "vl", "vs", "sr", "dr"}) {
                boolean fraction = kind.endsWith("r");
                StringBuilder entry = new StringBuilder();
                for (String net : new String[] {"w", "m"}) {
                    List<Double> values = new ArrayList<Double>();
                    for (Map<String, String> row : near) {
                        if (net.equals(row.get("net")) && !row.getOrDefault(kind, "").isEmpty()) {
                            values.add(Double.valueOf(row.get(kind)));
                        }
                    }
                    if (!values.isEmpty()) {
                        Collections.sort(values);
                        int mid = values.size() / 2;
                        double median = values.size() % 2 == 1 ? values.get(mid) : (values.get(mid - 1) + values.get(mid)) / 2;
                        entry.append(",\"").append(net).append("\":").append(fraction ? median : Math.round(median));
                    }
                }
                if (entry.length() > 0) {
                    sb.append(sep).append("{\"t\":\"").append(kind).append('"').append(entry).append('}');
                    sep = ",";
                }
            }
            sb.append("]}");
        } else if ("i2".equals(action)) {
            sb.append("{\"incidents\":[");
            String sep = "";
            for (Map<String, String> row : table("incidents.txt")) {
                if (km(lat, lon, row) <= RADIUS_KM) {
                    sb.append(sep).append('{');
                    String fsep = "";
                    for (Map.Entry<String, String> e : row.entrySet()) {
                        if (!"comments".equals(e.getKey())) {
                            String v = e.getValue();
                            sb.append(fsep).append('"').append(json(e.getKey())).append("\":")
                                    .append(v.matches("-?\\d+(\\.\\d+)?") ? v : '"' + json(v) + '"');
                            fsep = ",";
                        }
                    }
                    sb.append('}');
                    sep = ",";
                }
            }
            sb.append("]}");
        } else {
            // c2: the comments of the nearest incident of the asked type and provider.
            Map<String, String> best = null;
            for (Map<String, String> row : table("incidents.txt")) {
                if (row.getOrDefault("type", "").equals(req.get("it")) && matches(req.get("pv"), row.get("provider"))
                        && km(lat, lon, row) <= RADIUS_KM && (best == null || km(lat, lon, row) < km(lat, lon, best))) {
                    best = row;
                }
            }
            sb.append("{\"comments\":[");
            String sep = "";
            for (String c : best == null ? new String[0] : best.getOrDefault("comments", "").split("\\|")) {
                int colon = c.indexOf(':');
                if (colon > 0) {
                    sb.append(sep).append("{\"timestamp\":").append(Long.parseLong(c.substring(0, colon).trim()))
                            .append(",\"comment\":\"").append(json(c.substring(colon + 1).trim())).append("\"}");
                    sep = ",";
                }
            }
            sb.append("]}");
        }
        send(ex, 200, "application/json", utf8(sb.toString()));
    }

    private static boolean matches(String asked, String stored) {
        return asked == null || asked.isEmpty() || asked.equalsIgnoreCase(stored == null ? "" : stored.trim());
    }

    private static double km(double lat, double lon, Map<String, String> row) {
        double lat2 = Double.parseDouble(row.get("lat"));
        double lon2 = Double.parseDouble(row.containsKey("lng") ? row.get("lng") : row.get("lon"));
        double dLat = Math.toRadians(lat2 - lat);
        double dLon = Math.toRadians(lon2 - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ IP geolocation

    /**
     * Body: JSON {"REQ_ELEM":[..],"URLS":[..]}, plain or as 16 hex signature + Base64. Answer: 16
     * hex (SHA-1 of the Base64 text and response.salt) + URL-safe Base64 of {"IP_FB":[..]} with
     * the asked fields of the iplocation.txt row whose range ("ip" column, CIDR) holds the address;
     * an address that no range holds is left out.
     */
    private void ipLocation(HttpExchange ex) throws Exception {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        String request = body.startsWith("{") ? body
                : new String(Base64.getMimeDecoder().decode(body.substring(16).replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
        List<String> fields = jsonStrings(request, "REQ_ELEM");
        List<String> ips = jsonStrings(request, "URLS");
        List<Map<String, String>> ranges = table("iplocation.txt");
        StringBuilder sb = new StringBuilder("{\"IP_FB\":[");
        for (int i = 0; i < ips.size(); i++) {
            // an IPv4-mapped IPv6 address is answered as the IPv4 address it maps
            String ip = ips.get(i).replaceFirst("(?i)^::ffff:(?=\\d+\\.)", "");
            Map<String, String> hit = null;
            int bestBits = -1;
            for (Map<String, String> row : ranges) {
                String[] cidr = row.get("ip").split("/");
                int bits = inRange(ip, cidr[0], cidr.length > 1 ? Integer.parseInt(cidr[1]) : -1);
                if (bits > bestBits) {
                    bestBits = bits;
                    hit = row;
                }
            }
            if (hit == null) {
                continue;
            }
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"ip\":\"").append(json(ip)).append('"');
            for (String f : fields) {
                String v = hit.get(f);
                if (!"ip".equals(f) && v != null) {
                    sb.append(",\"").append(json(f)).append("\":\"").append(json(v)).append('"');
                }
            }
            sb.append('}');
        }
        String b64 = Base64.getUrlEncoder().encodeToString(utf8(sb.append("]}").toString()));
        String salt = properties().getProperty("response.salt", "");
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(utf8(b64 + salt));
        send(ex, 200, "text/plain", utf8(toHex(sha).toLowerCase().substring(0, 16) + b64));
    }

    /** Prefix length matched, or -1 when ip is not in range/bits (bits -1 = the whole address). */
    private static int inRange(String ip, String net, int bits) throws IOException {
        if (!isIpLiteral(ip) || !isIpLiteral(net)) return -1;
        byte[] a = InetAddress.getByName(ip).getAddress();
        byte[] b = InetAddress.getByName(net).getAddress();
        if (a.length != b.length) return -1;
        int n = bits < 0 ? a.length * 8 : bits;
        for (int i = 0; i < n; i++) {
            if (((a[i / 8] >> (7 - i % 8)) & 1) != ((b[i / 8] >> (7 - i % 8)) & 1)) return -1;
        }
        return n;
    }

    /** Only literal addresses, so that no name is ever looked up. */
    private static boolean isIpLiteral(String s) {
        return s.matches("\\d{1,3}(\\.\\d{1,3}){3}") || (s.contains(":") && s.matches("[0-9A-Fa-f:.]+"));
    }

    private static List<String> jsonStrings(String json, String key) {
        List<String> out = new ArrayList<String>();
        Matcher array = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[(.*?)\\]").matcher(json);
        if (array.find()) {
            Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(array.group(1));
            while (m.find()) {
                out.add(m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\"));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ short URLs

    /** "?url=" + the long URL, raw (Base64 query parts keep their '+' and '='). */
    private void shorten(HttpExchange ex, String query) throws IOException {
        String longUrl = query == null || !query.startsWith("url=") ? "" : query.substring(4);
        if (longUrl.matches("(?i)https?%3A.*")) longUrl = URLDecoder.decode(longUrl, "UTF-8");
        if (longUrl.isEmpty()) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        String code;
        synchronized (shortUrls) {
            code = null;
            for (Map.Entry<String, String> e : shortUrls.entrySet()) {
                if (e.getValue().equals(longUrl)) code = e.getKey();
            }
            if (code == null) {
                code = Integer.toString(shortUrls.size() + 1, 36);
                shortUrls.put(code, longUrl);
            }
        }
        send(ex, 200, "text/plain", utf8(baseUrl() + "/s/" + code));
    }

    // ------------------------------------------------------------------ speed test host

    /** testvec_N.bin is N KiB, testvec_NM.bin N MiB; stops when the client hangs up. */
    private void download(HttpExchange ex, String path, long size) throws IOException {
        byte[] block = new byte[65536];
        new Random(size).nextBytes(block);
        long start = System.currentTimeMillis();
        long sent = 0;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, size);
        try (OutputStream os = ex.getResponseBody()) {
            while (sent < size) {
                int n = (int) Math.min(block.length, size - sent);
                os.write(block, 0, n);
                sent += n;
            }
        } catch (IOException e) {
            // client stopped reading
        } finally {
            transfers.add(new Transfer(path, false, sent, System.currentTimeMillis() - start));
        }
    }

    /** Counts the (chunked) body and answers with the count. */
    private void upload(HttpExchange ex, String path) throws IOException {
        long start = System.currentTimeMillis();
        long count = 0;
        byte[] buf = new byte[65536];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) {
            count += n;
        }
        transfers.add(new Transfer(path, true, count, System.currentTimeMillis() - start));
        send(ex, 200, "text/plain", utf8(String.valueOf(count)));
    }

    // ------------------------------------------------------------------ video host

    private static String videoId(String query) {
        Matcher m = VIDEO_ID.matcher(query == null ? "" : query);
        return m.find() ? m.group(1) : "";
    }

    private File videoFile(String id, String itag) {
        File[] files = new File(dataDir, "videos/" + id).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().startsWith(itag + ".")) return f;
        }
        return new File(dataDir, "missing");
    }

    /**
     * Watch page listing one stream per videos/ID/ITAG.* file as "url=..\u0026itag=..\u0026type=..",
     * once inside an escaped script string and once as a plain script object.
     */
    private void watchPage(HttpExchange ex, String id) throws IOException {
        File[] files = new File(dataDir, "videos/" + id).listFiles();
        Arrays.sort(files == null ? new File[0] : files);
        StringBuilder streams = new StringBuilder();
        for (File f : files == null ? new File[0] : files) {
            Matcher m = Pattern.compile("(\\d+)\\.(\\w+)").matcher(f.getName());
            if (m.matches()) {
                String url = baseUrl() + "/videoplayback?id=" + id + "&itag=" + m.group(1);
                streams.append(streams.length() > 0 ? "," : "").append("url=").append(URLEncoder.encode(url, "UTF-8"))
                        .append("\\u0026itag=").append(m.group(1))
                        .append("\\u0026type=").append(URLEncoder.encode(contentType(f.getName()), "UTF-8"));
            }
        }
        if (streams.length() == 0) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String title = readText(new File(dataDir, "videos/" + id + "/title.txt"));
        String page = "<html><head><title>" + (title == null ? id : title.trim()) + "</title></head><body><script>\n"
                + "var player = \"{\\\"args\\\": {\\\"url_encoded_fmt_stream_map\\\": \\\"" + streams + "\\\"}}\";\n"
                + "var args = {\"url_encoded_fmt_stream_map\":\"" + streams + "\"};\n"
                + "</script></body></html>\n";
        send(ex, 200, "text/html; charset=utf-8", utf8(page));
    }

    // ------------------------------------------------------------------ files

    /** Serves a file with Last-Modified, If-Modified-Since (304) and single byte ranges. */
    private void sendFile(HttpExchange ex, File f, boolean encode) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        long modified = f.lastModified() / 1000 * 1000;
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(modified), java.time.ZoneOffset.UTC)));
        try {
            if (since != null && modified <= ZonedDateTime.parse(since.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()) {
                ex.sendResponseHeaders(304, -1);
                return;
            }
        } catch (RuntimeException e) {
            // unreadable date: send the file
        }
        byte[] data = Files.readAllBytes(f.toPath());
        if (encode) {
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
                out.write(data);
            }
            data = Base64.getEncoder().encode(gz.toByteArray());
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (m.matches() && Long.parseLong(m.group(1)) < data.length) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, encode ? "text/plain" : contentType(f.getName()), Arrays.copyOfRange(data, from, to + 1));
        } else {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(ex, 200, encode ? "text/plain" : contentType(f.getName()), data);
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "html": case "htm": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "json": return "application/json";
            case "ico": return "image/x-icon";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            default: return "application/octet-stream";
        }
    }

    /** Rows of a ';'-separated data file whose first line names the columns. */
    private List<Map<String, String>> table(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        String text = readText(new File(dataDir, name));
        String[] header = null;
        for (String line : text == null ? new String[0] : text.split("\r?\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] cells = line.split(";", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < header.length && i < cells.length; i++) {
                row.put(header[i].trim(), cells[i].trim());
            }
            rows.add(row);
        }
        return rows;
    }

    private Properties properties() throws IOException {
        Properties props = new Properties();
        String text = readText(new File(dataDir, "server.properties"));
        if (text != null) props.load(new java.io.StringReader(text));
        return props;
    }

    private static String param(String query, String key) {
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        }
        return "";
    }

    // ------------------------------------------------------------------ helpers

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static String readText(File f) throws IOException {
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
