/*
 * Wraps Picasso so callers can load a URL into an ImageView with an optional placeholder, error
 * image, centre crop and resize. Each shorter overload forwards to the eight-argument form,
 * passing -1 or false for whatever it leaves out. That form applies an option only when its value
 * is positive or true.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class MyImageLoader {

    /**
     * A Picasso target that puts the loaded bitmap into its ImageView; failures are only logged
     * and leave the view unchanged. Equality and hash follow the wrapped ImageView, so two targets
     * for the same view count as equal.
     */
    public static class ImageTarget implements Target {
        ImageView imageView;

        public ImageTarget(ImageView iv) {
            imageView = iv;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.e("JN", "onBitmapLoaded()");
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e("JN", "onBitmapFailed()");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public int hashCode() {
            return imageView.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ImageTarget)
                return imageView.equals(((ImageTarget) obj).imageView);
            return false;
        }
    };

    public static void loadImageWithPicasso(Context ctx, ImageView iv, String url, int placeHolder, int errorHolder, int resizeX,
                                            int resizeY) {

        loadImageWithPicasso(ctx, iv, url, placeHolder, errorHolder, false, resizeX, resizeY);
    }

    public static void loadImageWithPicasso(Context ctx, ImageView iv, String url, int placeHolder, int errorHolder, boolean isCenterCrop) {

        loadImageWithPicasso(ctx, iv, url, placeHolder, errorHolder, isCenterCrop, -1, -1);
    }

    public static void loadImageWithPicasso(Context ctx, ImageView iv, String url, int placeHolder, int errorHolder) {

        loadImageWithPicasso(ctx, iv, url, placeHolder, errorHolder, false, -1, -1);
    }

    public static void loadImageWithPicasso(Context ctx, ImageView iv, String url, int placeHolder) {

        // The same drawable is used while loading and on error.
        loadImageWithPicasso(ctx, iv, url, placeHolder, placeHolder, false, -1, -1);
    }

    public static void loadImageWithPicasso(Context ctx, ImageView iv, String url) {

        loadImageWithPicasso(ctx, iv, url, -1, -1, false, -1, -1);
    }

    public static void loadImageWithPicasso(Context ctx, ImageView iv, String url, int placeHolder, int errorHolder, boolean isCenterCrop,
                                            int resizeX, int resizeY) {

        Picasso pic = Picasso.with(ctx);
        RequestCreator rc;
        rc = pic.load(url);
        // Resource ids of 0 or below, including the -1 default, leave the option unset.
        if (placeHolder > 0)
            rc.placeholder(placeHolder);
        if (errorHolder > 0)
            rc.error(errorHolder);
        if (isCenterCrop == true)
            rc.centerCrop();
        // resizeY is read only when resizeX is positive.
        if (resizeX > 0)
            rc.resize(resizeX, resizeY);
        rc.into(iv);
    }
}
