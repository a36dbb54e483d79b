/*
 * Receives the outcome of an image load: either the view and the result, or an error code and the
 * exception.
 */
package com.qq.e.comm.plugin.image;

import android.widget.ImageView;

public interface ImageLoadListener {

    void onLoaded(String url, ImageView imageView, ImageRequest result);

    void onError(String url, int code, Exception exc);
}
