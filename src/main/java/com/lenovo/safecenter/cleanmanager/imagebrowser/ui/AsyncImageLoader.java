/*
 * Produces small thumbnails for image, video and audio files, or media-store thumbnails by id,
 * without blocking the caller. Each loadBitmap first checks an in-memory LRU cache keyed by path
 * or URL. On a miss it returns null at once and queues the decoding on a shared eight-thread pool.
 * The pool thread stores the result in the cache and posts it through a Handler to the
 * ImageCallback. Callers show a non-null return directly and otherwise wait for imageLoaded, and a
 * later call for the same key is served from the cache.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ArtworkUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncImageLoader {
	public static enum FileType{IMAGE, VIDEO, AUDIO};
    /**
     * Maps a file path or image URL to its decoded thumbnail; sizes are counted in kilobytes
     * through sizeOf.
     */
    private LruCache<String,Bitmap> mMemoryCache;  
    private Context mContext;
    
    
    private static final int LOAD_IMAGE_POOL_SIZE = 8;
    private final String TAG = "AsyncImageLoader";
    
    // Thread factory
    private static final ThreadFactory sLoadImageThreadFactory =
            new ThreadFactory() {
                // Numbers the pool threads from 1 for their names.
                private final AtomicInteger mImageLoaderCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "AsyncImageLoaderThread Executor #" +
                            mImageLoaderCount.getAndIncrement());
                }
            };

    
   /**
    * Static, so every loader instance shares the same eight threads and the same queue.
    */
   private static ExecutorService executorService= Executors.newFixedThreadPool(
    		LOAD_IMAGE_POOL_SIZE, sLoadImageThreadFactory);
    
   	private final int mFlag = 999;
	public AsyncImageLoader(Context context){
	   mContext = context;
	        // 获取应用程序最大可用内存  
	        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);  	
	        // Both values are in kilobytes. For example, a 256 MB heap limit gives 262144 KB, and
	        // the cache gets 32768 KB.
	        int cacheSize = maxMemory / 8;  // 设置图片缓存大小为程度最大可用内存的1/8  
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Bitmap size in KB. For example, a 100x100 ARGB_8888 bitmap is 40000 bytes
					// and counts as 39; older platforms compute it from row bytes times height.
					if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						return value.getRowBytes() * value.getHeight() / 1024;
	                }
	                return value.getByteCount() / 1024;
				}
			};  
	   
	}

	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {				
	
	    // Keeps the first bitmap stored under a key; a later bitmap for the same key is not put.
	    if (getBitmapFromMemCache(key) == null) {	
	    	
	        mMemoryCache.put(key, bitmap);	 	
	    } 
	    	
	}	

	public Bitmap getBitmapFromMemCache(String key) {	
  	
	    return mMemoryCache.get(key);
	}
    
	/**
	 * Returns the cached thumbnail or null. On null, the result arrives later through
	 * imageCallback, but only if decoding produced a bitmap, so a failure gives no callback.
	 */
	public Bitmap loadBitmap(Context context, final ImageView imageView, final File file,final FileType fileType, final ImageCallback imageCallback) {
		final Bitmap cached = getBitmapFromMemCache(file.getPath());		
		if (cached != null) {		  
		    return  cached;  		   	
		}     
		
		// Created on the calling thread, which must have a Looper; imageLoaded then runs on that
		// thread.
		final Handler handler = new Handler() {
		public void handleMessage(Message message) {
			imageCallback.imageLoaded((Bitmap) message.obj, file.getPath(), imageView);
		    }
		};
	    
 
		// Passed to the pool as a Runnable, so run executes on a pool thread rather than starting
		// this thread.
		Thread thread = new Thread("DiskCleanGetThumbnailThread"){
			@Override
			public void run(){
				Bitmap bitmap = null;
				if (fileType == FileType.IMAGE) {					
					if (file != null && file.getPath() != null && context != null) {
						// Images and audio artwork become 32 dp squares; video frames are cut to
						// 65 by 64 dp.
						bitmap = getImageThumbnail(file.getPath(), Tools.getPixelByDip(context, 32), Tools.getPixelByDip(context, 32));
					}
				} else if (fileType == FileType.VIDEO) {						
					if (file != null && file.getPath() != null && context != null) {	
					   bitmap = getVideoThumbnail(file.getPath(), Tools.getPixelByDip(context, 65), Tools.getPixelByDip(context, 64), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
					}
				} else if (fileType == FileType.AUDIO) {
				    // Looks up the audio row by file path to get its song and album ids for the
				    // artwork lookup; only the first matching row is used.
				    Cursor c = null;				   
				    try {
						 c = context.getContentResolver().query( 
						 		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
						 		new String[]{ MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID },
						       "_data=?", new String[]{file.getPath()}, null);
						  if (c != null && c.getCount() != 0) {
						      c.moveToFirst();
						      long songid = c.getLong(0);
						      long albumid = c.getLong(1);
						      bitmap = ArtworkUtils.getArtwork(context, songid, albumid, false);
						      if (bitmap != null) {
							     bitmap = ThumbnailUtils.extractThumbnail(bitmap, Tools.getPixelByDip(context, 32), Tools.getPixelByDip(context, 32), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);					   
						      }
						}
				   } catch (Exception ex) {
					   LogUtil.e("cleanmanager_", ex.getMessage());
						
				   } finally {
					   if (c != null) {
					      c.close();
					   }
				   }
			   }
					
				// Caches before posting, so any later load for the same key hits the cache.
				if (bitmap != null && !bitmap.isRecycled()) {
				    addBitmapToMemoryCache(file.getPath(), bitmap); 
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
				}
			}		
		};
		try {
		    // Submission errors, such as a rejected task, are only logged, and the call still
		    // returns null.
		    executorService.execute(thread);	
		} catch (Exception ex) {
			LogUtil.e("cleanmanager_", ex.getMessage());
		}
		return null;					
	}	

	private Bitmap getVideoThumbnail(String filePath,int width,int height,int kind){
		Bitmap bitmap =null;	
		bitmap = ThumbnailUtils.createVideoThumbnail(filePath,kind);
		if(bitmap !=null){
		    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}
	
	private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        // 获取这个图片的宽和高，注意此处的bitmap为null
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the dimensions and leaves bitmap null.
        options.inJustDecodeBounds = true; // 设置了此属性一定要记得将值设置为false
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // 计算缩放比
        int h = options.outHeight;
        int w = options.outWidth;
        // The sample size is the smaller of the two ratios and is at least 1. A 4000x3000 image
        // with a 96x96 target gives 41 and 31, so 31. A picture smaller than the target gives 0,
        // which is raised to 1.
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
        options.inJustDecodeBounds = false;
        // The second pass decodes the reduced bitmap. extractThumbnail then crops and scales it to
        // exactly width by height and recycles the intermediate.
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象
         if (bitmap != null) {
              bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
         }
        return bitmap;
    }
	
	public void recycleBitmap(){
	}
	    	
	/**
	 * Same flow as the file overload, but the key is imageUrl and the bitmap is the media store's
	 * thumbnail for id.
	 */
	public Bitmap loadBitmap(Context context, final ImageView imageView, final String imageUrl, final String type, final int id, final ImageCallback imageCallback) {
		final Bitmap cached = getBitmapFromMemCache(imageUrl);		
		if (cached != null) {		  
		    return  cached;  		   	
		}     
		
		final Handler handler = new Handler() {
		public void handleMessage(Message message) {
			imageCallback.imageLoaded((Bitmap) message.obj, imageUrl, imageView);
		    }
		};
	    
 
		final Context context_ = context;
		Thread thread = new Thread("DiskCleanLoadImageFromUrlThread"){
			public void run(){					
				 Bitmap bitmap = loadImageFromUrl(context_, imageUrl, type, id);
						
				 if (bitmap != null && !bitmap.isRecycled()) {
					 addBitmapToMemoryCache(imageUrl, bitmap); 
					 Message message = handler.obtainMessage(0, bitmap);
					 handler.sendMessage(message);
				 }
			}		
		};
		try {
		    executorService.execute(thread);	
		} catch (Exception ex) {
			LogUtil.e("cleanmanager_", ex.getMessage());
		}
		return null;					
	}
  

	/**
	 * Synchronized, so pool threads fetch media-store thumbnails one at a time within this loader.
	 * type must be non-null, and anything other than video is treated as an image. url is only
	 * checked for null, while id picks the thumbnail.
	 */
	public synchronized Bitmap loadImageFromUrl(Context context, String url, String type, int id) {
	    if(url != null){
	        if (type.equals("video")) {
	   	        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
		    } else {
		        BitmapFactory.Options opts = new BitmapFactory.Options();
		   	    opts.inDither = false;
		   	    opts.inScaled = true;
		   	    opts.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		   	    return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, opts);
		    }
	   	}		    		   
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap Bitmap, String imageUrl, ImageView imageView);
	}    
}
