/*
 * Tests BitmapLoader against a loopback HTTP server: decoding to the view's size, memory and file
 * caching, GIFs, skip-decode, failures, and a corrupt cache file. Each test gets a fresh cache
 * folder, an emptied BITMAP_CACHE and a 100x5 view. Callbacks land in result, errorCode and error,
 * and stats are checked through the StatReporter log.
 */
package com.qq.e.comm.plugin.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.qq.e.comm.plugin.net.RequestException;
import com.qq.e.comm.plugin.widget.AnimatedImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    private HttpServer server;
    private ImageView view;
    /**
     * run clears this before each load, but errorCode and error carry over between runs.
     */
    private ImageRequest result;
    private int errorCode;
    private Exception error;

    /** Serves a 400x20 PNG at *.png, a 30x20 GIF at *.gif, 404 at /missing and text elsewhere. */
    static HttpServer serve() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (path.endsWith(".png") || path.endsWith(".gif")) {
                // Both images are black and 20 pixels high, 400 wide for PNG and 30 for GIF. Each
                // is written in the format named by the path's last three letters.
                ImageIO.write(new BufferedImage(path.endsWith(".png") ? 400 : 30, 20, BufferedImage.TYPE_INT_RGB), path.substring(path.length() - 3), body);
            } else {
                body.write("no image".getBytes());
            }
            // The length comes from the buffered body, so /missing still sends "no image" with its
            // 404.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.size());
            try (OutputStream out = exchange.getResponseBody()) {
                body.writeTo(out);
            }
        });
        server.start();
        return server;
    }

    @Before
    public void setUp() throws IOException {
        System.setProperty("java.io.tmpdir", Files.createTempDirectory("cache").toString());
        // BITMAP_CACHE is static, so without this one test's bitmaps would turn up as memory hits
        // in the next.
        BitmapLoader.BITMAP_CACHE.evictAll();
        // As on a device, a file that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        server = serve();
        view = new ImageView(RuntimeEnvironment.getApplication());
        // Each side is a quarter of the PNG's 400x20, so the decoded bitmap is expected at exactly
        // 100x5.
        view.layout(0, 0, 100, 5);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private BitmapLoader loader(String path, boolean skipDecode, boolean syncCallback) {
        return new BitmapLoader("http://127.0.0.1:" + server.getAddress().getPort() + path, view, new ImageLoadListener() {
            @Override
            public void onLoaded(String url, ImageView imageView, ImageRequest request) {
                result = request;
            }

            @Override
            public void onError(String url, int code, Exception exc) {
                errorCode = code;
                error = exc;
            }
        }, skipDecode, syncCallback, null);
    }

    /**
     * Callbacks are posted here, not made inline, so idling the main looper runs them before the
     * assertions.
     */
    private BitmapLoader run(String path, boolean skipDecode) {
        BitmapLoader loader = loader(path, skipDecode, false);
        result = null;
        loader.run();
        shadowOf(Looper.getMainLooper()).idle();
        return loader;
    }

    /** The stats reported so far; each download reports 1402201. */
    private static String stats() {
        // Logs gather over the whole test, so a contains check sees every event reported so far.
        return ShadowLog.getLogsForTag("StatReporter").toString();
    }

    @Test
    public void downloadsOnceThenLoadsFromMemoryAndFileCache() {
        // The first load downloads, so it is not from cache and reports 1402201 with value 0.
        BitmapLoader loader = run("/a.png", false);
        assertFalse(result.isFromCache());
        assertEquals(100, result.getBitmap().getWidth());
        assertEquals(5, result.getBitmap().getHeight());
        assertEquals(loader.file, result.getFile());
        assertSame(result.getBitmap(), ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertTrue(stats().contains("event=1402201 value=0"));

        ImageRequest first = result;
        // The same url again is expected to hit the memory cache and give back the very same
        // Bitmap object.
        run("/a.png", false);
        assertTrue(result.isFromCache());
        assertSame(first.getBitmap(), result.getBitmap());

        // With memory emptied, the third load is still from cache, now decoded again from the
        // file.
        BitmapLoader.BITMAP_CACHE.evictAll();
        run("/a.png", false);
        assertTrue(result.isFromCache());
        assertEquals(100, result.getBitmap().getWidth());
        // Splitting on the event text gives one more piece than there are matches, so 1 means a
        // single download across the three loads.
        assertEquals(1, stats().split("event=1402201").length - 1);
    }

    @Test
    public void gifIsShownInAnimatedImageView() {
        // This view is never laid out, so no downsampling applies and the GIF's full 30-pixel
        // width is expected.
        view = new AnimatedImageView(RuntimeEnvironment.getApplication());
        run("/a.gif", false);
        // Movie.decodeFile answers null under Robolectric, so the GIF shows as its first frame.
        assertEquals(30, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void skipDecodeDownloadsAndAnswersEmpty() {
        // With skipDecode, the file is still downloaded and onLoaded gets a result with neither
        // bitmap nor movie; the stat value is 1.
        BitmapLoader loader = run("/a.png", true);
        assertNull(result.getBitmap());
        assertNull(result.getMovie());
        assertTrue(loader.file.exists());
        assertTrue(stats().contains("event=1402201 value=1"));
    }

    @Test
    public void failedDownloadAndUndecodableFileAreErrors() {
        // The 404 and a RequestException reach onError, and event 1402202 carries the status as
        // its value and the url as param rs.
        BitmapLoader loader = run("/missing", false);
        assertEquals(404, errorCode);
        assertTrue(error instanceof RequestException);
        assertTrue(stats().contains("event=1402202 value=404 params={rs=" + loader.url + "}"));

        // /text downloads fine but is no image, so onError gets 102 and onLoaded is never called.
        run("/text", false);
        assertEquals(102, errorCode);
        assertNull(result);
    }

    @Test
    public void corruptCachedFileIsDownloadedAgainAndSyncCallbackIsInline() throws IOException {
        // With syncCallback true the listener runs inside run, so no looper idle is needed before
        // the assertions.
        BitmapLoader loader = loader("/a.png", false, true);
        // Plants a non-image in the url's cached file before any download.
        Files.write(loader.file.toPath(), "broken".getBytes());
        // The bad file is expected to be fetched again and decoded, so the result is not from
        // cache.
        loader.run();
        assertFalse(result.isFromCache());
        assertNotNull(result.getBitmap());
    }
}
