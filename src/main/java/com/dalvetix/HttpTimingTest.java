/*
 * Measures one plain HTTP GET over a raw socket and timestamps each phase. The caller runs
 * connect, sendRequest, readResponseHeaders, parseResponseHeaders and readContent in that order,
 * then close and buildResult. Each step uses state left by the one before it: the streams, the
 * shared buffer, headerLength and the parsed headers. Phases log start and end pairs into fixed
 * 32-slot arrays. buildResult sums those pairs per phase into a summary string and a
 * SpeedTestResult.
 */
package com.dalvetix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Date;

import com.tm.database.HtmlEntities;

import org.apache.http.impl.cookie.DateUtils;

public final class HttpTimingTest {
    /**
     * Phase names, in the order buildResult writes their durations into the delay{} block.
     */
    private static final String[] phaseNames;
    Socket socket;
    byte[] ipAddress;
    InputStream inputStream;
    OutputStream outputStream;
    /**
     * Total bytes read from the socket, headers and body together; readContent compares it with
     * expectedLength.
     */
    int receivedBytes;
    /**
     * Offset in buffer where the doubleCrlf pattern starts, or where the first crlf starts as a
     * fallback. It equals the header byte count before the terminator.
     */
    int headerLength;
    int expectedLength;
    int addressCount;
    /**
     * Index, in the resolved address list, of the address that accepted the connection.
     */
    int connectedIndex;
    /**
     * Number of used slots in eventTimes and eventNames, capped at their length of 32.
     */
    int eventCount;
    long startTime;
    long endTime;
    URL url;
    int timeout;
    String ifModifiedSince;
    byte[] requestBytes;
    byte[] buffer;
    HttpResponseInfo headers;
    long[] eventTimes;
    String[] eventNames;

    static {
        phaseNames = new String[]{"connect", "dns lookup", "tcp handshake", "send request", "read response header", "parse response header", "read content", "read stream"};
    }

    public HttpTimingTest(URL url1) {
        this(url1, (byte) 0);
    }

    /**
     * The byte argument is not read. The request bytes are built once here, so sendRequest only
     * has to write them.
     */
    private HttpTimingTest(URL url1, byte nibble) {
        super();
        this.url = url1;
        // Per-address connect timeout and socket read timeout in milliseconds.
        this.timeout = 30000;
        try {
            // The date is two days before now (172800000 ms is 48 h), in the HTTP date format. If
            // formatting fails, the field stays null and the header is left out.
            this.ifModifiedSince = DateUtils.formatDate(new Date(System.currentTimeMillis() - 172800000));
        } catch (Exception ignored) {
        }

        String date = this.ifModifiedSince;
        String host = url1.getHost();
        // getPath excludes any query string, so only the path is requested; an empty path becomes
        // "/".
        String file = url1.getPath().isEmpty() ? "/" : url1.getPath();

        StringBuilder request = new StringBuilder();
        request.append("GET ").append(file).append(" HTTP/1.1\r\n");
        request.append("Accept-Encoding:gzip,deflate\r\n");
        // Connection:close makes the server end the stream after the response, which lets the read
        // loops stop at end of stream.
        request.append("Connection:close\r\n");
        request.append("Accept:*/*\r\n");
        request.append("Host:").append(host).append("\r\n");
        if (date != null) {
            request.append("If-Modified-Since:").append(date).append("\r\n");
        }
        request.append("\r\n");

        // getBytes uses the platform default charset.
        this.requestBytes = request.toString().getBytes();
        this.buffer = new byte[8192];
        this.headers = new HttpResponseInfo();
        this.eventTimes = new long[32];
        this.eventNames = new String[32];
    }

    /**
     * Records a "read stream" start and end around a single read, so every read uses two of the 32
     * event slots.
     */
    private static int readTimed(InputStream inputStream, byte[] buffer, int start, int count, HttpTimingTest timing) throws IOException {
        long startTime = System.currentTimeMillis();
        int read = inputStream.read(buffer, start, count);
        long endTime = System.currentTimeMillis();
        timing.recordEvent("read stream", startTime);
        timing.recordEvent("read stream", endTime);
        return read;
    }

    /**
     * Pairs successive events of one name as start then end and sums the gaps. For example, "read
     * stream" at 100, 130, 140 and 145 gives 30 + 5 = 35. An unmatched last start adds nothing,
     * and an absent name gives 0.
     */
    private int phaseDuration(String name) {
        int duration = 0;
        int startIndex = -1;

        for (int i = 0; i < this.eventCount; i++) {
            if (name.equals(this.eventNames[i])) {
                if (startIndex < 0) {
                    startIndex = i;
                } else {
                    duration = (duration + (int) (this.eventTimes[i] - this.eventTimes[startIndex]));
                    startIndex = -1;
                }
            }
        }
        return duration;
    }

    /**
     * Linear search for one byte in [start, end) that returns -1 when the byte is absent. It
     * throws IndexOutOfBoundsException when start or end lies outside 0..buffer.length.
     */
    private static int indexOfByte(byte[] buffer, int start, int end, byte b) {
        if (start < 0 || start > buffer.length || end < 0 || end > buffer.length) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = start; i < end; i++) {
            if (buffer[i] == b) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfBytes(byte[] buffer, int start, int end, byte[] pattern) {
        if (start < 0 || start > buffer.length || end < 0 || end > buffer.length) {
            throw new IndexOutOfBoundsException();
        }

        // After this, end is the last start position where the whole pattern still fits. If the
        // pattern is longer than the range, the loop does not run.
        end -= pattern.length;
        for (int i = start; i <= end; i++) {
            boolean found = true;

            for (int j = 0; j < pattern.length; j++) {
                if (pattern[j] != buffer[i + j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return i;
            }
        }
        return -1;
    }

    private void recordEvent(String name, long time) {
        // Events past the 32nd are dropped without error. Each stream read takes two slots, so
        // many small reads can crowd out later phases, whose durations then come out as 0.
        if (this.eventCount >= 0 && this.eventCount < this.eventNames.length) {
            this.eventTimes[this.eventCount] = time;
            this.eventNames[this.eventCount] = name;
            this.eventCount++;
        }
    }

    /**
     * Must run after close(), because close() sets the endTime used for the total time.
     */
    public final SpeedTestResult buildResult(int param, String errorMsg) {
        SpeedTestResult result = new SpeedTestResult();

        String msg;
        if (errorMsg == null) {
            msg = "";
        } else {
            msg = errorMsg;
        }

        StringBuilder log = new StringBuilder();
        log.append("delay{");
        // Writes one "#"-terminated duration per phase, in phaseNames order, then the total from
        // connect start to close.
        for (String phaseName : phaseNames) {
            log.append(phaseDuration(phaseName));
            log.append("#");
        }
        log.append(((int) (this.endTime - this.startTime)));
        log.append("}");

        log.append("val{");
        log.append(this.headers.statusCode);
        log.append("#");
        log.append(this.headers.getContentLength());
        log.append("#");
        log.append(this.headers.getContentType());
        log.append("#");
        log.append(this.headerLength);
        log.append("#");
        log.append(this.receivedBytes);
        log.append("#");
        log.append(this.addressCount);
        log.append("#");
        log.append(this.connectedIndex);
        log.append("#");
        if (this.ipAddress != null) {
            for (int i = 0; i < this.ipAddress.length; i++) {
                // Masking turns the signed byte into 0..255, so -64 becomes 192. IPv4 gives four
                // dotted numbers, IPv6 sixteen.
                log.append(0xFF & this.ipAddress[i]);
                if (i < this.ipAddress.length - 1) {
                    log.append(".");
                }
            }
        }
        log.append("}");

        // The err{} block appears only for a positive code. Braces are stripped from the message
        // so they cannot break the block delimiters.
        if (param > 0) {
            log.append("err{").append(param).append("#");
            log.append(msg.replace("{", "").replace("}", ""));
            log.append("}");
        }

        result.details = log.toString();
        result.totalTime = (int) (this.endTime - this.startTime);
        result.connectTime = phaseDuration("tcp handshake");
        // Reading the cached field works because getContentLength() already ran while the log was
        // built. It is -1 when no Content-Length header was found.
        result.contentLength = this.headers.cachedContentLength;
        result.statusCode = this.headers.statusCode;
        result.headerLength = this.headerLength;
        result.receivedBytes = this.receivedBytes;
        result.errorCode = param;
        result.errorMessage = msg;
        result.startTime = this.startTime;
        result.endTime = this.endTime;
        result.target = this.url.toString();
        return result;
    }

    /**
     * Resolves every address of the host and tries them in order, keeping the first socket that
     * connects within the timeout.
     */
    public final void connect() throws IOException {
        String host = this.url.getHost();
        int port = this.url.getPort();
        // URL.getPort returns -1 when the URL names no port, so port 80 is used.
        if (port <= 0) {
            port = 80;
        }

        long startTime = System.currentTimeMillis();
        // This start time is taken before the DNS lookup, so totalTime includes the lookup.
        this.startTime = startTime;

        InetAddress[] addresses = InetAddress.getAllByName(host);
        long endTime = System.currentTimeMillis();
        // The "connect" phase opens here and closes at the end of this method, spanning DNS, the
        // handshake and socket setup.
        recordEvent("connect", startTime);
        recordEvent("dns lookup", startTime);
        recordEvent("dns lookup", endTime);
        this.addressCount = addresses.length;

        Socket candidateSocket = null;
        InetAddress address;

        for (int i = 0; i < this.addressCount; i++) {
            candidateSocket = new Socket();
            address = addresses[i];

            try {
                startTime = System.currentTimeMillis();
                candidateSocket.connect(new InetSocketAddress(address, port), this.timeout);
                endTime = System.currentTimeMillis();
                this.connectedIndex = i;
                this.ipAddress = address.getAddress();
                break;
            } catch (IOException e) {
                // A failure on any address but the last moves on to the next one; the last failure
                // is rethrown to the caller.
                if (i == this.addressCount - 1) {
                    throw e;
                }
            }
        }
        // Reached only when the loop created no socket, that is, when the address list is empty.
        if (candidateSocket == null) {
            throw new IOException("Can't establish connection");
        }

        // These times come only from the successful attempt; failed attempts before it are not
        // timed.
        recordEvent("tcp handshake", startTime);
        recordEvent("tcp handshake", endTime);

        this.socket = candidateSocket;
        this.socket.setReceiveBufferSize(8192);
        this.socket.setSoTimeout(this.timeout);
        this.socket.setKeepAlive(false);
        this.inputStream = this.socket.getInputStream();
        this.outputStream = this.socket.getOutputStream();
        recordEvent("connect", System.currentTimeMillis());
    }

    public final void sendRequest() throws IOException {
        long startTime = System.currentTimeMillis();
        this.outputStream.write(this.requestBytes);
        this.outputStream.flush();
        long endTime = System.currentTimeMillis();
        recordEvent("send request", startTime);
        recordEvent("send request", endTime);
    }

    public final int readResponseHeaders() throws IOException {
        long startTime = System.currentTimeMillis();
        int offset = 0;
        int headerEnd = -1;

        int capacity = this.buffer.length;
        // Reads into the shared buffer, appending after earlier reads, until the doubleCrlf
        // pattern appears among the bytes received so far.
        int read = readTimed(this.inputStream, this.buffer, 0, capacity, this);
        while (read > 0) {
            this.receivedBytes += read;

            headerEnd = indexOfBytes(this.buffer, 0, this.receivedBytes, HtmlEntities.doubleCrlf);
            if (headerEnd >= 0) {
                break;
            }

            // offset and capacity move together. Once 8192 bytes arrive without the pattern,
            // capacity is 0, read returns 0 and the loop ends.
            offset += read;
            capacity -= read;
            read = readTimed(this.inputStream, this.buffer, offset, capacity, this);
        }

        // Without the pattern, the first crlf marks the header end; with neither, an IOException
        // rejects the response.
        if (headerEnd < 0) {
            headerEnd = indexOfBytes(this.buffer, 0, this.receivedBytes, HtmlEntities.crlf);
            if (headerEnd < 0) {
                throw new IOException("Invalid response headers");
            }
        }

        // headerEnd points at the start of the terminator, so headerLength excludes it.
        this.headerLength = headerEnd;
        long endTime = System.currentTimeMillis();
        recordEvent("read response header", startTime);
        recordEvent("read response header", endTime);
        return headerEnd;
    }

    public final void parseResponseHeaders() {
        long startTime = System.currentTimeMillis();
        int headerEnd = this.headerLength;

        // The first crlf ends the status line; if there is none, the whole header area is used as
        // the status line.
        int lineEnd = indexOfBytes(this.buffer, 0, headerEnd, HtmlEntities.crlf);
        if (lineEnd < 0) {
            lineEnd = headerEnd;
        }

        // The status code sits between the first two spaces, so "HTTP/1.1 200 OK" gives "200". A
        // missing second space gives a negative length and the String constructor throws. A
        // non-numeric code makes parseInt throw.
        int statusStart = indexOfByte(this.buffer, 0, lineEnd, (byte) 32) + 1;
        int statusEnd = indexOfByte(this.buffer, statusStart, lineEnd, (byte) 32);
        String statusCode = new String(this.buffer, statusStart, statusEnd - statusStart);
        this.headers.statusCode = Integer.parseInt(statusCode);

        int lineStart = lineEnd + HtmlEntities.crlf.length;
        // Widening the bound by one crlf length lets the line ending at headerEnd be matched, so
        // the last header line is included.
        lineEnd = indexOfBytes(this.buffer, lineStart, headerEnd + HtmlEntities.crlf.length, HtmlEntities.crlf);

        while (lineEnd >= 0) {
            int colonPos = indexOfByte(this.buffer, lineStart, lineEnd, (byte) 58);
            String name;
            String value;
            // The value starts right after the colon, and trim() removes any spaces. A line
            // without a colon is stored with an empty
            // name.
            if (colonPos > 0) {
                name = new String(this.buffer, lineStart, colonPos - lineStart);
                value = new String(this.buffer, colonPos + 1, lineEnd - colonPos - 1);
            } else {
                name = "";
                value = new String(this.buffer, lineStart, lineEnd - lineStart);
            }

            HttpResponseInfo responseInfo = this.headers;
            responseInfo.headers.add(name);
            responseInfo.headers.add(value.trim());

            // Each line found adds one name/value pair to the list that getContentType and
            // getContentLength scan.
            lineStart = lineEnd + HtmlEntities.crlf.length;
            lineEnd = indexOfBytes(this.buffer, lineStart, headerEnd + HtmlEntities.crlf.length, HtmlEntities.crlf);
        }

        long endTime = System.currentTimeMillis();
        recordEvent("parse response header", startTime);
        recordEvent("parse response header", endTime);
    }

    public final void readContent() throws IOException {
        long startTime = System.currentTimeMillis();
        int contentLength = this.headers.getContentLength();
        // The expected total is header bytes plus terminator plus body; headerLength 200,
        // terminator length t and Content-Length 1000 give 1200 + t. With no Content-Length (-1),
        // the target is below what the header read already received, so no body is read.
        this.expectedLength += contentLength + this.headerLength + HtmlEntities.doubleCrlf.length;

        while (this.receivedBytes < this.expectedLength) {
            // Body bytes overwrite the buffer from offset 0, since only their count is kept. The
            // loop also ends at end of stream.
            int read = readTimed(this.inputStream, this.buffer, 0, this.buffer.length, this);
            if (read <= 0) {
                break;
            }
            this.receivedBytes += read;
        }

        long endTime = System.currentTimeMillis();
        recordEvent("read content", startTime);
        recordEvent("read content", endTime);
    }

    /**
     * Sets endTime first, then closes each stream and the socket in its own try, so one failure
     * does not skip the rest. Null fields are skipped, so this also works when connect never
     * finished.
     */
    public final void close() {
        this.endTime = System.currentTimeMillis();

        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        } catch (Exception ignored) {
        }

        try {
            if (this.outputStream != null) {
                this.outputStream.close();
            }
        } catch (Exception ignored) {
        }

        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (Exception ignored) {
        }
    }
}
