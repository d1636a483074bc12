/*
 * Sets up the shared Universal Image Loader once, with memory and disk caching on by default and a
 * downloader that opens every image URL through NetRequest.open. init must run before
 * getImageLoader returns anything, and any later init call does nothing.
 */
package com.bridetra.platform.single.util;

import android.content.Context;

import com.bridetra.platform.single.net.NetRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Holds the image loader of the SDK's game lists and banners, set up once with the app context.
 * Its images are fetched the way the SDK opens every URL (see NetRequest.open).
 */
public class ImageLoaderManager {
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // The loader lives for the whole process, so it is given the application context and not
        // the caller's activity.
        final Context app = context.getApplicationContext();
        // Together with synchronized, this check makes a second init a no-op, so the configuration
        // from the first call stays in place.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                .imageDownloader(new BaseImageDownloader(app) {
                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                        // connectTimeout is the downloader's own timeout field inherited from
                        // BaseImageDownloader.
                        return NetRequest.open(url, connectTimeout);
                    }
                }).build());
    }

    /** The loader, or null before the SDK's init. */
    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance().isInited() ? ImageLoader.getInstance() : null;
    }
}
