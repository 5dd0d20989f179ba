/*
 * Loads remote images through Picasso, always passing URLs through encodeUrl first. The item,
 * web-loading, small icon, figure and poster methods send the request straight into an ImageView.
 * fetchImage either wraps the view and a listener in a Target, or, when there is no listener, only
 * fetches into Picasso's cache. Each such Target is parked in the static TARGETS set until its
 * loaded or failed callback runs, so it stays reachable while the request is in flight.
 */
package com.lorrelix.softcenter.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;

import java.util.HashSet;
import java.util.Set;

public class ImageLoader {

    /**
     * Captured when the class is first loaded, so BaseApp.sContext must already be set by then.
     */
    private static final Context CONTEXT = BaseApp.sContext;

    /**
     * Picasso keeps targets only weakly, so pending targets are held here until they finish.
     */
    private static final Set<Target> TARGETS = new HashSet<Target>();

    /**
     * Trims the URL and percent-encodes every character outside the alphanumerics, the unreserved
     * marks and the listed set; for example "a b.png" becomes "a%20b.png". Since '%' is allowed,
     * an already encoded URL passes through unchanged, so encoding twice is harmless. Any
     * exception, such as a null url failing on trim, returns the input as it came in.
     */
    public static String encodeUrl(String url) {
        try {
            url = url.trim();
            url = Uri.encode(url, "-![.:/,%?&=]");
        } catch (Exception e) {
        }
        return url;
    }

    public static void loadItemIcon(ImageView imageView, String url) {
        // getDimension yields pixels as a float; the cast truncates it, and the same value is used
        // for both width and height.
        int size = (int) CONTEXT.getResources().getDimension(R.dimen.item_icon_size);
        loadItemIcon(imageView, encodeUrl(url), size, size);
    }

    public static void loadItemIcon(ImageView imageView, String url, int width, int height) {
        // A null url arrives here still null from encodeUrl, so it also takes the placeholder
        // branch.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.place_holder);
        } else {
            // RGB_565 uses two bytes per pixel instead of four and drops alpha; the placeholder is
            // shown only on error, not while loading.
            Picasso.with(CONTEXT)
                    .load(encodeUrl(url))
                    .error(R.drawable.place_holder)
                    .config(Bitmap.Config.RGB_565)
                    .resize(width, height)
                    .into(imageView);
        }
    }

    public static void loadWebLoadingIcon(ImageView imageView, String url, int loadingIcon) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(loadingIcon);
        } else {
            // The same drawable serves as the placeholder while loading and as the error image on
            // failure.
            Picasso.with(CONTEXT)
                    .load(encodeUrl(url))
                    .error(loadingIcon)
                    .placeholder(loadingIcon)
                    .config(Bitmap.Config.RGB_565)
                    .into(imageView);
        }
    }

    public static void loadSmallIcon(ImageView imageView, String url) {
        Picasso.with(CONTEXT)
                .load(encodeUrl(url))
                .into(imageView);
    }

    public static void loadShutFigure(ImageView image, String url) {
        Picasso.with(CONTEXT).load(encodeUrl(url)).into(image);
    }

    public static void loadPoster(ImageView image, String url) {
        Picasso.with(CONTEXT)
                .load(encodeUrl(url))
                .into(image);
    }

    /**
     * 缓存一些不急需加载的图片
     */
    public static void cacheImage(final String url) {
        if (!TextUtils.isEmpty(url)) {
            // With a null listener this ends in fetchImage's fetch path, which downloads into the
            // cache without showing anything.
            loadImage(url, null);
        }
    }


    public static void loadImage(String url, final LoadListener listener) {
        loadImage(null, url, listener);
    }


    public static void loadImage(final ImageView imageView, String url, final LoadListener listener) {
        fetchImage(imageView, url, null, listener);
    }

    /**
     * An ImageView given without a listener is ignored, because only the listener branch builds a
     * Target that sets the view.
     */
    public static void fetchImage(final ImageView imageView, String url, Drawable placeholder, final LoadListener listener) {
        RequestCreator creator = Picasso.with(CONTEXT).load(encodeUrl(url));
        if (placeholder != null) {
            creator.placeholder(placeholder);
        }
        if (listener != null) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                    // Removing the target here drops the strong reference held by TARGETS;
                    // onPrepareLoad keeps it because the load is still running.
                    TARGETS.remove(this);
                    listener.onLoaded(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    if (imageView != null) {
                        imageView.setImageDrawable(errorDrawable);
                    }
                    TARGETS.remove(this);
                    listener.onFailed(errorDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    if (imageView != null) {
                        imageView.setImageDrawable(placeHolderDrawable);
                    }
                    listener.onPrepare(placeHolderDrawable);
                }
            };
            // Added before into() so that a target called back at once, as on a memory-cache hit,
            // is removed after being added rather than before.
            TARGETS.add(target);
            creator.into(target);
        } else {
            creator.fetch();
        }

    }

    public interface LoadListener {
        void onLoaded(Bitmap bitmap);

        void onFailed(Drawable errorDrawable);

        void onPrepare(Drawable placeHolder);
    }

    /**
     * No-op implementations so a caller can override only the callbacks it needs.
     */
    public static abstract class LoadAdapter implements ImageLoader.LoadListener {

        @Override
        public void onLoaded(Bitmap bitmap) {

        }

        @Override
        public void onFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepare(Drawable placeHolder) {

        }
    }

}
