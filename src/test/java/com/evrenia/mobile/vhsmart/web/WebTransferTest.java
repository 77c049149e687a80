/*
 * Runs both WebTransfer classes, the one in this package and the one in its v2 package, against an
 * HttpServer bound to the loopback address on a port the system picks. Before each test the 200
 * KiB pattern is refilled and the server is started with three routes: /echo reflects the method,
 * raw query and request body, /big returns the pattern, and /missing answers 404 with a short
 * body. After each test the server is stopped at once. The tests cover string and file bodies,
 * byte counters, error status, malformed URLs, progress callbacks with cancel, and the order in
 * which v2 calls its callback.
 */
package com.evrenia.mobile.vhsmart.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both WebTransfer versions against a small HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class WebTransferTest {
    /**
     * 200 KiB (204800 bytes) of a repeating byte pattern, big enough that a download reports
     * progress more than once and that cancelling at 100 KiB leaves it short of the end.
     */
    private static final byte[] BIG = new byte[200 * 1024];

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;

    /**
     * Copies a stream to its end through an 8 KiB buffer and returns the bytes; it leaves the
     * stream open, so callers close it themselves where needed.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int len; (len = in.read(buffer)) != -1;) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * Headers must go out before the body; passing the exact length gives a fixed-length response,
     * and close ends the exchange so the client sees the body complete.
     */
    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Before
    public void startServer() throws IOException {
        // The static array is rewritten before each test; the cast keeps the low eight bits, so
        // the values repeat every 256 bytes.
        for (int i = 0; i < BIG.length; i++) {
            BIG[i] = (byte) i;
        }
        // Port 0 lets the system choose a free port and backlog 0 takes the default; the real port
        // is read back for base below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers with the method, the query and the request body.
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Method, raw query and request body are joined by single spaces; a request
                // without a query shows the text null, so a POST with body name=a yields "POST
                // null name=a", and a GET with no body ends in a space.
                answer(exchange, 200, (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                        + new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/big", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, BIG);
            }
        });
        server.createContext("/missing", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 404, "no such page".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops at once without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * The v1 class in four set-ups: a GET read into a string after setRespondString(null), a GET
     * into a file built through the Builder, a POST of a file and a POST of a string.
     */
    @Test
    public void getAndPostIntoStringsAndFiles() throws Exception {
        WebTransfer get = new WebTransfer(base + "/echo?id=7", WebTransferHttpMethod.HTTP_GET);
        get.setRespondString(null);
        // startTransfer returns the HTTP status; the echoed text shows the query id=7 and an empty
        // body.
        assertEquals(200, get.startTransfer());
        assertEquals("GET id=7 ", get.getRespondString());
        assertFalse(get.isErrorState());

        File download = folder.newFile("big.bin");
        WebTransfer getFile = new WebTransfer.Builder(base + "/big", WebTransferHttpMethod.HTTP_GET)
                .setRespondFile(download).create();
        assertEquals(200, getFile.startTransfer());
        // The file must match the pattern byte for byte, and the total counter must equal its
        // 204800 bytes.
        assertArrayEquals(BIG, Files.readAllBytes(download.toPath()));
        assertEquals(BIG.length, getFile.getTotalDownloadByte());

        File upload = folder.newFile("form.txt");
        Files.write(upload.toPath(), "name=a".getBytes(StandardCharsets.UTF_8));
        WebTransfer postFile = new WebTransfer.Builder(base + "/echo", WebTransferHttpMethod.HTTP_POST)
                .setRequestFile(upload).setRespondString(true).create();
        assertEquals(200, postFile.startTransfer());
        assertEquals("POST null name=a", postFile.getRespondString());
        // The upload counter equals the six bytes of name=a written to the file.
        assertEquals(6, postFile.getUploadedByte());

        WebTransfer postString = new WebTransfer(base + "/echo", WebTransferHttpMethod.HTTP_POST);
        postString.setRequestString("note=ok");
        postString.setRespondString(null);
        // Only the echoed text is checked here, not the returned status.
        postString.startTransfer();
        assertEquals("POST null note=ok", postString.getRespondString());
    }

    /**
     * A 404 comes back as the status and sets the error state; the response body goes to
     * getErrorMessage while getRespondString stays null, even though a string response was asked
     * for.
     */
    @Test
    public void errorStatusKeepsItsBody() {
        WebTransfer transfer = new WebTransfer.Builder(base + "/missing", WebTransferHttpMethod.HTTP_GET)
                .setRespondString(true).create();
        assertEquals(404, transfer.startTransfer());
        assertTrue(transfer.isErrorState());
        assertEquals("no such page", transfer.getErrorMessage());
        assertEquals(null, transfer.getRespondString());
    }

    /**
     * Both ways of building fail alike on a string that is not a URL: -1 instead of a status, and
     * the ERROR state.
     */
    @Test
    public void aMalformedUrlEndsInAnErrorAndMinusOne() {
        WebTransfer[] transfers = { new WebTransfer("not a url", WebTransferHttpMethod.HTTP_GET),
                new WebTransfer.Builder("not a url", WebTransferHttpMethod.HTTP_GET).create() };
        for (WebTransfer transfer : transfers) {
            assertEquals(-1, transfer.startTransfer());
            assertTrue(transfer.isErrorState());
            assertEquals(WebTransferState.ERROR, transfer.getTransferState());
        }
    }

    /**
     * The callback runs before startTransfer returns, so cancelling from inside it stops this same
     * transfer, and the checks after the call see every report.
     */
    @Test
    public void progressIsReportedAndCancelStopsTheDownload() throws Exception {
        final List<Long> progress = new ArrayList<Long>();
        WebTransfer transfer = new WebTransfer(base + "/big", WebTransferHttpMethod.HTTP_GET);
        transfer.setRespondFile(folder.newFile("part.bin"));
        transfer.setWebTransferCallback(new WebTransferCallback() {
            @Override
            public void onTranferStateChange(WebTransfer webTrans, WebTransferState newState) {
                if (newState == WebTransferState.DOWNLOADING) {
                    progress.add(webTrans.getDownloadedByte());
                    // 100 * 1024 is 102400 bytes, half of the 204800 served by /big.
                    if (webTrans.getDownloadedByte() >= 100 * 1024) {
                        webTrans.cancelTransfer();
                    }
                }
            }
        });
        transfer.startTransfer();
        // More than one report shows progress arrives in steps; the last report is at or past the
        // cancel point, and a final count below 204800 shows the download stopped early.
        assertTrue(progress.size() > 1);
        assertTrue(progress.get(progress.size() - 1) >= 100 * 1024);
        assertTrue(transfer.getDownloadedByte() < BIG.length);
    }

    /**
     * The v2 transfer leaves the bodies to the callback: onUploadPrepared writes the request body,
     * onDownloadPrepared reads the response, and calls records the order of events.
     */
    @Test
    public void v2CallbackWritesTheBodyAndReadsTheAnswerWithQueryParameters() throws Exception {
        final List<String> calls = new ArrayList<String>();
        com.evrenia.mobile.vhsmart.web.v2.WebTransferCallback callback = new com.evrenia.mobile.vhsmart.web.v2.WebTransferCallback() {
            @Override
            public void onUploadPreparing(com.evrenia.mobile.vhsmart.web.v2.WebTransfer webTransfer, HttpURLConnection connection) {
                calls.add("preparing");
            }

            @Override
            public void onUploadPrepared(com.evrenia.mobile.vhsmart.web.v2.WebTransfer webTransfer, OutputStream out) throws IOException {
                out.write("body".getBytes(StandardCharsets.UTF_8));
                out.close();
            }

            @Override
            public void onDownloadPrepared(com.evrenia.mobile.vhsmart.web.v2.WebTransfer webTransfer, int status,
                    InputStream in, int totalByte, HttpURLConnection connection) throws IOException {
                calls.add(status + " " + new String(read(in), StandardCharsets.UTF_8));
                in.close();
            }

            @Override
            public void onTransferCompleted(com.evrenia.mobile.vhsmart.web.v2.WebTransfer webTransfer) {
                calls.add("completed");
            }
        };
        // addParameter form-encodes into the query even for a POST: space becomes + and & becomes
        // %26, so q with value a b&c arrives as q=a+b%26c while the body stays body.
        com.evrenia.mobile.vhsmart.web.v2.WebTransfer transfer = new com.evrenia.mobile.vhsmart.web.v2.WebTransfer.Builder(
                base + "/echo", com.evrenia.mobile.vhsmart.web.v2.WebTransferHttpMethod.HTTP_POST)
                .addParameter("q", "a b&c").setWebTransferCallback(callback).create();
        assertEquals(200, transfer.startTransfer());
        assertEquals("[preparing, 200 POST q=a+b%26c body, completed]", calls.toString());

        calls.clear();
        final com.evrenia.mobile.vhsmart.web.v2.WebTransfer missing = new com.evrenia.mobile.vhsmart.web.v2.WebTransfer.Builder(
                base + "/missing", com.evrenia.mobile.vhsmart.web.v2.WebTransferHttpMethod.HTTP_GET)
                .setWebTransferCallback(callback).create();
        // A 404 still reaches onDownloadPrepared with the error body, and onTransferCompleted
        // still follows it.
        assertEquals(404, missing.startTransfer());
        assertEquals("[preparing, 404 no such page, completed]", calls.toString());
    }

    /**
     * Cancelling inside onUploadPreparing makes startTransfer return -1 with neither the upload
     * nor the download callback run, yet onTransferCompleted is still called.
     */
    @Test
    public void v2CancelBeforeConnectingSkipsTheRequest() throws Exception {
        final List<String> calls = new ArrayList<String>();
        final com.evrenia.mobile.vhsmart.web.v2.WebTransfer transfer = new com.evrenia.mobile.vhsmart.web.v2.WebTransfer(
                base + "/echo", com.evrenia.mobile.vhsmart.web.v2.WebTransferHttpMethod.HTTP_GET);
        transfer.setWebTransferCallback(new com.evrenia.mobile.vhsmart.web.v2.WebTransferCallback() {
            @Override
            public void onUploadPreparing(com.evrenia.mobile.vhsmart.web.v2.WebTransfer webTransfer, HttpURLConnection connection) {
                webTransfer.cancelTransfer();
            }

            @Override
            public void onUploadPrepared(com.evrenia.mobile.vhsmart.web.v2.WebTransfer webTransfer, OutputStream out) {
                calls.add("prepared");
            }

            @Override
            public void onDownloadPrepared(com.evrenia.mobile.vhsmart.web.v2.WebTransfer webTransfer, int status,
                    InputStream in, int totalByte, HttpURLConnection connection) {
                calls.add("downloaded");
            }

            @Override
            public void onTransferCompleted(com.evrenia.mobile.vhsmart.web.v2.WebTransfer webTransfer) {
                calls.add("completed");
            }
        });
        assertEquals(-1, transfer.startTransfer());
        assertEquals("[completed]", calls.toString());
    }
}
