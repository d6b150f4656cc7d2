/*
 * Loads square thumbnails on a two-thread pool. loadThumb checks the memory cache, shows the
 * loading image, and queues a decode; the result is cached and posted to the main thread. Workers
 * wait on a shared lock while work is paused and stop once tasks are told to exit early. A
 * per-view record of the latest request keeps a recycled view from showing an older picture.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads square thumbnails of image and video files into ImageViews off the main thread, through
 * an optional memory cache, showing the loading image meanwhile. Work can be paused while a list
 * flings and dropped when the screen goes away.
 */
public class ImageFetcher {
    private final Context mContext;
    private final int mImageSize;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Not final, because closeCache shuts the pool down and loadThumb then creates a new one.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Object mPauseLock = new Object();
    /** The last file asked for per view (main thread only), so a recycled view gets only its latest picture. */
    private final Map<ImageView, String> mRequests = new WeakHashMap<>();
    private ImageCache mImageCache;
    private int mLoadingImage;
    private boolean mPauseWork;
    /**
     * Volatile because the main thread sets it while workers and posted callbacks read it.
     */
    private volatile boolean mExitTasksEarly;

    public ImageFetcher(Context context, int imageSize) {
        mContext = context.getApplicationContext();
        mImageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    public void addImageCache(ImageCache.ImageCacheParams params) {
        mImageCache = new ImageCache(params);
    }

    public void setPauseWork(boolean pause) {
        synchronized (mPauseLock) {
            mPauseWork = pause;
            if (!pause) {
                mPauseLock.notifyAll();
            }
        }
    }

    public void setExitTasksEarly(boolean exit) {
        mExitTasksEarly = exit;
        // Unpausing wakes any waiting workers, so they see the exit flag and return.
        setPauseWork(false);
    }

    public void flushCache() {
        // memory cache only: nothing is waiting to be written
    }

    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.clear();
        }
        // shutdownNow interrupts workers waiting on the lock; their wait throws and the task ends.
        mExecutor.shutdownNow();
    }

    public void loadThumb(String path, ImageView imageView, Utils.FileType type) {
        loadThumb(path, imageView, type, 0);
    }

    /** Shows the file's thumbnail in the view; id is the media id of the file (0 when unknown). */
    public void loadThumb(final String path, final ImageView imageView, final Utils.FileType type, long id) {
        if (path == null || imageView == null) {
            return;
        }
        // The type is part of the key, so the same path loaded as an image and as a video are
        // cached apart.
        final String key = type + ":" + path;
        Bitmap cached = mImageCache != null ? mImageCache.get(key) : null;
        // Recorded before the cache check, so a cache hit also replaces any decode still queued
        // for this view.
        mRequests.put(imageView, key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (mLoadingImage != 0) {
            imageView.setImageResource(mLoadingImage);
        }
        if (mExecutor.isShutdown()) {
            mExecutor = Executors.newFixedThreadPool(2);
        }
        mExecutor.execute(() -> {
            synchronized (mPauseLock) {
                while (mPauseWork && !mExitTasksEarly) {
                    try {
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (mExitTasksEarly) {
                return;
            }
            final Bitmap bitmap = decode(path, type);
            if (bitmap == null) {
                return;
            }
            if (mImageCache != null) {
                mImageCache.put(key, bitmap);
            }
            mMainHandler.post(() -> {
                // Shows the picture only if this is still the view's latest request and tasks have
                // not been told to exit.
                if (!mExitTasksEarly && key.equals(mRequests.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    private Bitmap decode(String path, Utils.FileType type) {
        if (type == Utils.FileType.VIDEO) {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, mImageSize, mImageSize);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Finds the largest power-of-two sample that keeps both sides at least the thumbnail size.
        // Example: 4000x3000 with size 200 gives 8 (500x375), because 16 would cut the height to
        // 187. If reading the bounds fails, the sizes are negative and the sample stays 1.
        while (options.outWidth / (sample * 2) >= mImageSize && options.outHeight / (sample * 2) >= mImageSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The decoded bitmap is cropped from its centre and scaled to a square of the thumbnail
        // size.
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, mImageSize, mImageSize);
    }
}
