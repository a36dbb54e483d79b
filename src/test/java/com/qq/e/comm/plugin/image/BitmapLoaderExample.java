/*
 * Drives BitmapLoader as a caller would. Each load runs on its own thread and is joined before the
 * main looper is idled, so the listener call posted there runs before the next load starts. The
 * two logo.png loads show the download and then the cached load, and /missing shows the error
 * path.
 */
package com.qq.e.comm.plugin.image;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;

/**
 * Loads a 400x20 PNG served on loopback twice and a missing image once for a 100x5 view, each on a
 * worker thread, printing what the listener gets and the stats. Run: mvn -q test -Dtest=BitmapLoaderExample
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderExample {

    @Test
    public void run() throws Exception {
        // On Android java.io.tmpdir is the app's cache folder; here it is a new, empty one.
        System.setProperty("java.io.tmpdir", Files.createTempDirectory("cache").toString());
        // This routes Log output, including StatReporter's lines, to stdout.
        ShadowLog.stream = System.out;
        HttpServer server = BitmapLoaderTest.serve();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Laying the view out at 100x5 gives the load a size to sample the 400x20 PNG down to.
        view.layout(0, 0, 100, 5);
        ImageLoadListener listener = new ImageLoadListener() {
            @Override
            public void onLoaded(String url, ImageView imageView, ImageRequest result) {
                System.out.println("onLoaded " + url + ": " + result.getBitmap().getWidth() + "x" + result.getBitmap().getHeight()
                        + " bitmap, fromCache=" + result.isFromCache() + ", file of " + result.getFile().length() + " bytes");
            }

            @Override
            public void onError(String url, int code, Exception exc) {
                System.out.println("onError " + url + ": code " + code + ", " + exc);
            }
        };
        for (String url : new String[]{base + "/logo.png", base + "/logo.png", base + "/missing"}) {
            // The two false arguments ask for a full decode and for callbacks posted to the main
            // thread, as BitmapLoaderTest's run does.
            Thread worker = new Thread(new BitmapLoader(url, view, listener, false, false, null));
            worker.start();
            worker.join();
            // Robolectric runs work posted to the main looper only when it is idled, so the
            // listener is called here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
    }
}
