/*
 * Decodes a downloaded image file for display. decodeMovie keeps only animated content.
 * decodeBitmap reads the bounds first, then decodes with a power-of-two sample size chosen so the
 * bitmap still covers the view. getImageSize supplies the view's laid-out size or the caller's
 * fallback numbers.
 */
package com.qq.e.comm.plugin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.widget.ImageView;

import java.io.File;

public final class BitmapUtil {

    // Answers a Movie only for an animated image; a still one goes to decodeBitmap.
    public static Movie decodeMovie(File file) {
        Movie movie = Movie.decodeFile(file.getAbsolutePath());
        // decodeFile may itself return null, which is checked first so duration is never called on
        // null.
        return movie != null && movie.duration() > 0 ? movie : null;
    }

    // Decodes the file sampled down to the view's size, or answers null when it is no image.
    public static Bitmap decodeBitmap(File file, ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A file that is no image leaves non-positive bounds, so null is answered before any full
        // decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The 0x0 fallback means a view that is not laid out turns off downsampling in the loop
        // below.
        ImageSize size = getImageSize(imageView, 0, 0);
        options.inSampleSize = 1;
        // The loop doubles the sample while halving once more still covers the view on both sides.
        // For a 400x20 image in a 100x5 view: 200>=100 and 10>=5 gives 2, then 100>=100 and 5>=5
        // gives 4, then 50<100 stops, so the bitmap comes out 100x5.
        while (size.getWidth() > 0 && size.getHeight() > 0
                && options.outWidth / (options.inSampleSize * 2) >= size.getWidth()
                && options.outHeight / (options.inSampleSize * 2) >= size.getHeight()) {
            options.inSampleSize *= 2;
        }
        // This must be false for the second pass to return a Bitmap; with it still true,
        // decodeFile gives only bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    // The given width and height stand where the view is not laid out.
    public static ImageSize getImageSize(ImageView imageView, int width, int height) {
        // Both sides must be positive, so a view laid out to zero width also takes the fallback.
        if (imageView != null && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            return new ImageSize(imageView.getWidth(), imageView.getHeight());
        }
        return new ImageSize(width, height);
    }

    public static final class ImageSize {
        private final int width;
        private final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
