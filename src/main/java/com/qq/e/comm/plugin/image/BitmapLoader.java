/*
 * Loads an image from a url into an ImageView by trying three sources in turn: a small in-memory
 * bitmap cache, then a file in the cache directory named after the url, then a download into that
 * file. Two static members are shared by every loader. LOCKS makes loaders of one url wait for a
 * single downloader, and BITMAP_CACHE reuses decoded bitmaps. Decoding tries an animated Movie
 * before a plain Bitmap. Results reach the listener on the loading thread when syncCallback is set
 * and a listener exists. Otherwise they go through ThreadUtil.execute, which also puts the image
 * into the view if the view is still tagged with this url.
 */
package com.qq.e.comm.plugin.image;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.appcompat.R;

import com.qq.e.comm.plugin.net.RequestConfig;
import com.qq.e.comm.plugin.net.RequestException;
import com.qq.e.comm.plugin.net.download.FetchTask;
import com.qq.e.comm.plugin.stat.ReportParams;
import com.qq.e.comm.plugin.stat.StatReporter;
import com.qq.e.comm.plugin.util.BitmapUtil;
import com.qq.e.comm.plugin.util.FileUtil;
import com.qq.e.comm.plugin.util.ThreadUtil;
import com.qq.e.comm.plugin.widget.AnimatedImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public final class BitmapLoader implements Runnable {

    /**
     * Maps a url to the monitor its downloader holds. An entry exists only while that download
     * runs, because load removes it in its finally block.
     */
    public static final ConcurrentHashMap<String, Object> LOCKS = new ConcurrentHashMap<String, Object>();
    public static final RequestConfig REQUEST_CONFIG = new RequestConfig.Builder().setFollowRedirects(false).setConnectTimeout(10000).setReadTimeout(10000).build();
    /**
     * Holds at most 5 bitmaps, since LruCache counts entries unless sizeOf is overridden. Values
     * are soft references, so the collector may clear them, and getCachedBitmap checks for that.
     * Only decoded bitmaps are stored, never movies.
     */
    public static final LruCache<String, SoftReference<Bitmap>> BITMAP_CACHE = new LruCache<String, SoftReference<Bitmap>>(5);
    public final String url;
    /**
     * The view may be collected while the load runs, so every get() here can return null by the
     * time a callback fires.
     */
    public final WeakReference<ImageView> imageViewRef;
    public final ImageLoadListener listener;
    public final File file;
    /**
     * When true the file is only fetched, never decoded: the listener gets an empty DecodedImage
     * and the memory cache is neither read nor filled.
     */
    public final boolean skipDecode;
    /**
     * Takes effect only with a non-null listener; in that case callbacks run on the loading thread
     * and the loader never sets the image on the view itself.
     */
    public final boolean syncCallback;

    public BitmapLoader(String url, ImageView imageView, ImageLoadListener listener, boolean skipDecode, boolean syncCallback, Bitmap placeholder) {
        this.url = url;
        // setPlaceholder reads this.url, so the url must be assigned before this call.
        setPlaceholder(imageView, placeholder);
        this.imageViewRef = new WeakReference<>(imageView);
        this.listener = listener;
        // The file name comes from the url, so every loader for the same url shares one cached
        // file.
        this.file = new File(FileUtil.getCacheDir(), FileUtil.getFileName(url));
        this.skipDecode = skipDecode;
        this.syncCallback = syncCallback;
    }

    /**
     * Returns null when neither decoder produces an image; an OutOfMemoryError propagates to
     * decodeAndNotify, which reports it as code 101.
     */
    private DecodedImage decode() throws OutOfMemoryError {
        Movie movie = BitmapUtil.decodeMovie(this.file);
        if (movie != null) {
            return new DecodedImage(movie);
        }
        Bitmap bitmap = BitmapUtil.decodeBitmap(this.file, this.imageViewRef.get());
        if (bitmap != null) {
            // The key uses the view's size at this moment, so the entry is found again only by a
            // view of the same size.
            BITMAP_CACHE.put(getCacheKey(), new SoftReference<>(bitmap));
            return new DecodedImage(bitmap);
        }
        return null;
    }

    private ImageRequest createResult(DecodedImage decodedImage, boolean fromCache) {
        return new ImageRequest.Builder().setMovie(decodedImage.getMovie()).setBitmap(decodedImage.getBitmap()).setFromCache(fromCache).setFile(this.file).build();
    }

    private void notifyError(final int code, final Exception exc) {
        if (!this.syncCallback || this.listener == null) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    if (BitmapLoader.this.listener != null) {
                        BitmapLoader.this.listener.onError(BitmapLoader.this.url, code, exc);
                    }
                }
            });
        } else {
            this.listener.onError(this.url, code, exc);
        }
    }

    /**
     * Skips the placeholder when the view is already tagged with this url, so a view already bound
     * to it keeps its content. The tag lets showImage ignore stale loads: a view tagged "a" that a
     * new loader retags "b" will not be drawn when "a" finishes later.
     */
    private void setPlaceholder(ImageView imageView, Bitmap bitmap) {
        Object tag;
        if (imageView != null && ((tag = imageView.getTag(R.style.AlertDialog_AppCompat_Light)) == null || !tag.equals(this.url))) {
            imageView.setImageBitmap(bitmap);
            imageView.setTag(R.style.AlertDialog_AppCompat_Light, this.url);
        }
    }

    /**
     * A movie is applied only to an AnimatedImageView whose tag matches; otherwise a bitmap is set
     * only when the tag matches.
     */
    private void showImage(ImageView imageView, DecodedImage decodedImage) {
        if (imageView != null) {
            if (decodedImage.isMovie() && (imageView instanceof AnimatedImageView) && this.url.equals(imageView.getTag(R.style.AlertDialog_AppCompat_Light))) {
                ((AnimatedImageView) imageView).setMovie(decodedImage.getMovie());
            } else if (decodedImage.getBitmap() != null) {
                Object tag = imageView.getTag(R.style.AlertDialog_AppCompat_Light);
                if (tag != null && tag.equals(this.url)) {
                    imageView.setImageBitmap(decodedImage.getBitmap());
                }
            }
        }
    }

    /**
     * Returns false only when a cached file failed to decode and was deleted.
     */
    private boolean decodeAndNotify(boolean fromCache) {
        if (this.skipDecode) {
            notifyLoaded(new DecodedImage(), fromCache);
            return true;
        }
        try {
            DecodedImage decodedImage = decode();
            if (decodedImage != null) {
                notifyLoaded(decodedImage, fromCache);
                return true;
            } else if (fromCache) {
                this.file.delete();
                return false;
            } else {
                notifyError(102, new Exception("DecodeFailed"));
                return true;
            }
        } catch (OutOfMemoryError oom) {
            notifyError(101, new Exception(oom));
            return true;
        } catch (Exception ex) {
            notifyError(102, new Exception("DecodeFailed"));
            return true;
        }
    }

    private void download() throws RequestException {
        FetchTask fetchTask = new FetchTask(this.url, this.file, 1, REQUEST_CONFIG);
        // Reported before fetching, with 1 when decoding is skipped and 0 otherwise.
        StatReporter.report(1402201, null, this.skipDecode ? 1 : 0);
        if (!fetchTask.fetch()) {
            ReportParams reportParams = new ReportParams();
            reportParams.put("rs", this.url);
            StatReporter.reportWithParams(1402202, null, fetchTask.getErrorCode(), reportParams);
            // The failure is reported with the url under "rs", then rethrown so load can pass the
            // fetch task's code to notifyError.
            throw new RequestException(fetchTask.getErrorCode(), fetchTask.getError());
        }
    }

    private void notifyLoaded(final DecodedImage decodedImage, final boolean fromCache) {
        if (!this.syncCallback || this.listener == null) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // The view is read when the runnable runs, not when it is queued, and the
                    // image is shown before the listener is told.
                    ImageView imageView = BitmapLoader.this.imageViewRef.get();
                    BitmapLoader.this.showImage(imageView, decodedImage);
                    if (BitmapLoader.this.listener != null) {
                        BitmapLoader.this.listener.onLoaded(BitmapLoader.this.url, imageView, BitmapLoader.this.createResult(decodedImage, fromCache));
                    }
                }
            });
            return;
        }
        ImageRequest result = createResult(decodedImage, fromCache);
        this.listener.onLoaded(this.url, this.imageViewRef.get(), result);
    }

    private String getCacheKey() {
        // For url "u" and a 200x100 size, the key is "u_200_100"; the same url at another size is
        // a separate entry.
        BitmapUtil.ImageSize imageSize = BitmapUtil.getImageSize(this.imageViewRef.get(), 0, 0);
        return this.url + "_" + imageSize.getWidth() + "_" + imageSize.getHeight();
    }

    private Bitmap getCachedBitmap() {
        String cacheKey = getCacheKey();
        SoftReference<Bitmap> softReference = BITMAP_CACHE.get(cacheKey);
        Bitmap bitmap = softReference != null ? softReference.get() : null;
        // Cleared or recycled entries are dropped and treated as a miss.
        if (bitmap == null || bitmap.isRecycled()) {
            BITMAP_CACHE.remove(cacheKey);
            bitmap = null;
        }
        return bitmap;
    }

    private void load() {
        Bitmap cachedBitmap;
        // Wait briefly if another loader is downloading the same url.
        Object lock = LOCKS.get(this.url);
        if (lock != null) {
            synchronized (lock) {
                // Re-reading under the monitor confirms the downloader has not already finished
                // and removed its entry, which would leave this thread waiting the full 5 s for
                // nothing. An interrupt just ends the wait early.
                Object currentLock = LOCKS.get(this.url);
                if (currentLock == lock) {
                    try {
                        currentLock.wait(5000);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
        // Checked in order: memory cache, then the file on disk (decodeAndNotify(true)), and a
        // download only when both miss.
        if (!this.skipDecode && (cachedBitmap = getCachedBitmap()) != null) {
            notifyLoaded(new DecodedImage(cachedBitmap), true);
        } else if (!this.file.exists() || !decodeAndNotify(true)) {
            // Download while holding the per-url lock so other loaders wait for it.
            Object newLock = new Object();
            Object downloadLock = LOCKS.putIfAbsent(this.url, newLock);
            // If another loader inserted first, its monitor is reused, so both serialize on one
            // object.
            if (downloadLock == null) {
                downloadLock = newLock;
            }
            synchronized (downloadLock) {
                try {
                    download();
                    // Here decodeAndNotify always returns true, and a decode failure is reported
                    // as code 102.
                    decodeAndNotify(false);
                } catch (RequestException requestException) {
                    notifyError(requestException.getCode(), requestException);
                } finally {
                    // Done in finally so waiters wake even after a failed download. notifyAll must
                    // be called while holding the monitor, or it throws
                    // IllegalMonitorStateException.
                    LOCKS.remove(this.url);
                    downloadLock.notifyAll();
                }
            }
        }
    }

    @Override
    public void run() {
        // load blocks on monitors and network I/O, so this should run off the main thread, where
        // Android forbids network access.
        load();
    }
}
