/*
 * Carries an image load's outcome: the decoded Movie or Bitmap, whether it came from cache, and
 * the downloaded file. Fields are set only through the nested Builder, whose chained setters all
 * fill one instance; anything not set stays null or false.
 */
package com.qq.e.comm.plugin.image;

import android.graphics.Bitmap;
import android.graphics.Movie;

import java.io.File;

public final class ImageRequest {

    private Movie movie;
    private Bitmap bitmap;
    private boolean fromCache;
    private File file;

    public Movie getMovie() {
        return movie;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public File getFile() {
        return file;
    }

    public static final class Builder {
        private final ImageRequest request = new ImageRequest();

        public Builder setMovie(Movie movie) {
            request.movie = movie;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            request.bitmap = bitmap;
            return this;
        }

        public Builder setFromCache(boolean fromCache) {
            request.fromCache = fromCache;
            return this;
        }

        public Builder setFile(File file) {
            request.file = file;
            return this;
        }

        /**
         * This returns the same instance every time rather than a copy, so a setter called after
         * build still changes the request already handed out.
         */
        public ImageRequest build() {
            return request;
        }
    }
}
