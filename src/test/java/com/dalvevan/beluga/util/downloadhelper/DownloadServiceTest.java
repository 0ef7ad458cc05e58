/*
 * Checks that the download service saves an HTTP answer body into the image cache file, whether
 * the local server sends it with a fixed length, chunked, or gzip-compressed. It also checks that
 * a second request for the same URL downloads again once the first has ended. setUp clears the
 * service's static singleton and task, then starts a server on a free loopback port with three
 * contexts. download() builds a task for one path, queues it, starts the service, waits for the
 * listener to record an outcome and then reads the cached file back. tearDown stops the server and
 * clears the statics again, so one test's service is not reused by the next.
 */
package com.dalvevan.beluga.util.downloadhelper;

import static com.dalvevan.beluga.Sandbox.clear;
import static com.lorviren.Fixture.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalvevan.beluga.util.CacheFileHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private static final byte[] BODY = "an ad image".getBytes();

    /**
     * Listener callbacks may add entries from the service's worker thread while the test thread
     * polls the size, so a copy-on-write list is used.
     */
    private final List<String> completed = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing these statics makes getInstance build a new service bound to this test's
        // application.
        clear(DownloadService.class, "instance", "asyncTask");
        // Ensures the cache directory exists before any task writes into it.
        CacheFileHelper.confirmCacheFileDir();
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        // The try block closes the gzip stream before toByteArray is read; closing writes the gzip
        // trailer, without which the /gzip answer would be cut short.
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write(BODY);
        }
        // Port 0 lets the system pick a free port, which download() reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plain", ex -> answer(ex, null, BODY, BODY.length));
        // A response length of 0 makes the JDK server use chunked transfer encoding instead of a
        // Content-Length header.
        server.createContext("/chunked", ex -> answer(ex, null, BODY, 0));
        // The answer declares gzip encoding and the compressed length, so the cached bytes equal
        // BODY only if the service inflates them.
        server.createContext("/gzip", ex -> answer(ex, "gzip", gzip.toByteArray(), gzip.size()));
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        clear(DownloadService.class, "instance", "asyncTask");
    }

    /**
     * A null encoding sends no Content-Encoding header; length follows the sendResponseHeaders
     * rule (the body size sets Content-Length, 0 means chunked).
     */
    private static void answer(HttpExchange ex, String encoding, byte[] body, int length) throws IOException {
        if (encoding != null) {
            ex.getResponseHeaders().set("Content-Encoding", encoding);
        }
        ex.sendResponseHeaders(200, length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // Downloads the path into the image cache; returns the cached file's bytes
    private byte[] download(String path) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The count before queuing lets the wait below react only to this task's outcome, and
        // completed.get(before) reads exactly the entry it added.
        int before = completed.size();
        DownloadTask task = new DownloadTask(url, new DownloadListener() {
            public void onDownloadTaskChange(DownloadTask task) {
            }

            public void onDownloadBegin(DownloadTask task) {
            }

            public void onDownloadComplete(DownloadTask task, boolean success) {
                completed.add(path + (success ? " saved" : " failed"));
            }
        });
        // The task writes into the cache file derived from the URL, the same file the last line
        // reads back.
        task.setFile(CacheFileHelper.getCacheFile(url));
        DownloadService service = DownloadService.getInstance(RuntimeEnvironment.getApplication());
        service.appendDownloadTask(task);
        service.start();
        // await runs the main looper every 50 ms for up to 20 s, so callbacks posted to the main
        // thread are delivered.
        await("download of " + path, () -> completed.size() > before);
        assertEquals(path + " saved", completed.get(before));
        return Files.readAllBytes(CacheFileHelper.getCacheFile(url).toPath());
    }

    @Test
    public void aFileIsDownloadedAgainWhenAskedAgainAfterItsDownloadEnded() throws Exception {
        download("/plain");
        // Deleting the cached file means the second assertion holds only if the service fetches
        // the URL again.
        CacheFileHelper.deleteFile(CacheFileHelper.getCacheFile("http://127.0.0.1:" + server.getAddress().getPort() + "/plain"));
        assertArrayEquals(BODY, download("/plain"));
    }

    @Test
    public void compressedAndChunkedAnswersAreSaved() throws Exception {
        // Both downloads run one after the other through the same service instance.
        assertArrayEquals(BODY, download("/gzip"));
        assertArrayEquals(BODY, download("/chunked"));
    }
}
