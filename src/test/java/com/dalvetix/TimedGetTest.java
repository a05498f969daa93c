package com.dalvetix;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The timed GET of the connection-setup test and the pings asks for "/" of a bare host, reads
 * headers written without a space and the last header, and then the whole body.
 */
@RunWith(RobolectricTestRunner.class)
public class TimedGetTest {

    @Test
    public void timedGetReadsEveryHeaderAndTheBody() throws Exception {
        ServerSocket listening = new ServerSocket(0);
        String[] requestLine = new String[1];
        Thread server = new Thread(() -> {
            try (Socket peer = listening.accept()) {
                requestLine[0] = new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
                OutputStream out = peer.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Type:text/plain\r\nContent-Length:5\r\n\r\n".getBytes());
                out.flush();
                Thread.sleep(200);
                out.write("hello".getBytes());
                out.flush();
                Thread.sleep(200);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.start();

        // the steps and their order are HttpTestTask's
        HttpTimingTest test = new HttpTimingTest(new URL("http://127.0.0.1:" + listening.getLocalPort()));
        test.connect();
        test.sendRequest();
        test.readResponseHeaders();
        test.parseResponseHeaders();
        test.readContent();
        test.close();
        SpeedTestResult result = test.buildResult(0, null);
        server.join();
        listening.close();

        assertEquals("GET / HTTP/1.1", requestLine[0]);
        assertEquals("text/plain", test.headers.getContentType());
        assertEquals(5, result.contentLength);
        assertEquals(result.headerLength + 4 + 5, result.receivedBytes);
    }
}
