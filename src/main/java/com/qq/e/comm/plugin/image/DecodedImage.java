/*
 * Holds one decoded image, either a Movie for animated content or a Bitmap for a still one, or
 * neither when made with no argument. The public constructors never set both, so isMovie tells
 * which getter to use.
 */
package com.qq.e.comm.plugin.image;

import android.graphics.Bitmap;
import android.graphics.Movie;

public final class DecodedImage {

    private final Movie movie;
    private final Bitmap bitmap;

    public DecodedImage() {
        this(null, null);
    }

    public DecodedImage(Movie movie) {
        this(movie, null);
    }

    public DecodedImage(Bitmap bitmap) {
        this(null, bitmap);
    }

    private DecodedImage(Movie movie, Bitmap bitmap) {
        this.movie = movie;
        this.bitmap = bitmap;
    }

    public Movie getMovie() {
        return movie;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * This is also false for the empty instance, so a caller that gets false must still check
     * getBitmap for null.
     */
    public boolean isMovie() {
        return movie != null;
    }
}
