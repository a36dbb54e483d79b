/*
 * Plays a set Movie by redrawing itself every frame. onDraw picks the frame from elapsed uptime
 * modulo the duration, scales it uniformly to fit, and calls invalidate to schedule the next draw.
 * With no Movie it draws as a plain ImageView.
 */
package com.qq.e.comm.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * An ImageView that plays a Movie (an animated GIF), scaled to fit, looping.
 */
public class AnimatedImageView extends ImageView {

    private Movie movie;
    private long movieStart;

    public AnimatedImageView(Context context) {
        super(context);
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        // Setting a movie restarts playback from its first frame.
        this.movieStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        // The modulo makes playback loop. The duration must be positive, or this long division
        // throws ArithmeticException.
        movie.setTime((int) ((SystemClock.uptimeMillis() - movieStart) % movie.duration()));
        // The smaller ratio fits both sides: a 30x20 movie in a 100x5 view scales by 0.25, giving
        // 7.5x5.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
