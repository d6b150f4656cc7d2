/*
 * Wraps the Universal Image Loader singleton for loading images into ImageView widgets.
 * initImageLoader configures the singleton once, and getImageOptions supplies the display options
 * it uses by default. loadImage calls initImageLoader first, so callers need no separate setup.
 * puase and resume pass straight through to the loader.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.safecenter.cleanmanager.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageUtils {
    
    /**
     * Safe to call repeatedly, because isInited makes every call after the first do nothing.
     */
    public static void initImageLoader(Context context) {
        if(!ImageLoader.getInstance().isInited()){
            ImageLoaderConfiguration.createDefault(context);
            
            // Five download threads just below normal priority keep the UI thread responsive. LIFO
            // loads the most recently requested image first, such as the row just scrolled into
            // view. Timeouts are 10 s to connect and 60 s to read, and disk-cached files go in the
            // app's cache dir within the size and count limits.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)

            .threadPoolSize(5)

                    .threadPriority(Thread.NORM_PRIORITY - 1)

                    .memoryCache(new LruMemoryCache( 12 * 1024 * 1024))
                    .memoryCacheSize(10 * 1024 * 1024)
                    .discCacheSize(100 * 1024 * 1024)
                    .discCacheFileCount(1000)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .imageDownloader(new BaseImageDownloader(context, 10 * 1000, 60 * 1000))
                    .defaultDisplayImageOptions(getImageOptions(context))
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            // The loader keeps this configuration for its whole life; later changes to the builder
            // settings only take effect in a new process.
            ImageLoader.getInstance().init(config);
        }
        
    }
    
    /**
     * Builds a new options object, with a new Handler, on each call. The no-argument Handler binds
     * to the calling thread's Looper, so the caller must be on a thread that has one, such as the
     * main thread, or the constructor throws.
     */
    public static DisplayImageOptions getImageOptions(Context context) {
        // The same photo_empty drawable covers loading, empty URIs and failures. RGB_565 uses 2
        // bytes per pixel instead of 4 and has no alpha. resetViewBeforeLoading clears a reused
        // view so it does not show its previous image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.photo_empty)
        .showImageForEmptyUri(R.drawable.photo_empty)
        .showImageOnFail(R.drawable.photo_empty)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .resetViewBeforeLoading(true)
        .displayer(new SimpleBitmapDisplayer())
        .handler(new Handler())
        .build();
        return options;
    }
    
    /**
     * While paused, new display tasks wait until resume is called, which suits pausing during fast
     * scrolling.
     */
    public static void puase(){
        ImageLoader.getInstance().pause();
    }
    
    public static void resume(){
        ImageLoader.getInstance().resume();
    }
    
    /**
     * Each call logs the URL at error level.
     */
    public static void loadImage(Context context,String mImageUrl, ImageView icon){
        initImageLoader(context);
        Log.e("imagetest", "mImageUrl :"+mImageUrl);
        // The listener callbacks are empty, so what the user sees comes only from the placeholders
        // and the loaded bitmap.
        ImageLoader.getInstance().displayImage(mImageUrl,
                icon, getImageOptions(context) ,
                new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri,
                    View view, FailReason failReason) {
            }
            @Override
            public void onLoadingComplete(String imageUri,
                    View view, Bitmap loadedImage) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });
    }
    
}
