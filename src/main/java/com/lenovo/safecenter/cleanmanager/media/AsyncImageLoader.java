/*
 * Loads media thumbnails off the calling thread and caches them weakly, keyed by location string.
 * loadBitmap returns a cached bitmap if one is still alive. Otherwise it queues a task on a pool
 * of 15 threads. The task fetches a MediaStore micro thumbnail, caches it and posts it to a
 * Handler, and the ImageCallback then receives it there. Callers and pool threads share the map,
 * so every access synchronizes on it.
 */
package com.lenovo.safecenter.cleanmanager.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.zenderen.utils.log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	private String TAG = "yhh";
	/**
	 * Weak references let the system reclaim bitmaps; a cleared entry stays in the map and just
	 * causes a reload.
	 */
	private HashMap<String, WeakReference<Bitmap>> imageCache = null;
		private int mFlag = 999;//999：允许加载
	
	//线程池
	private ExecutorService executorService = Executors.newFixedThreadPool(5 * 3);

	public AsyncImageLoader() {
		imageCache = new HashMap<String, WeakReference<Bitmap>>();
	}

	/**
	 * 
	 * 
	 * 加载图像
	 * @param mContext Context
	 * @param imageUrl 地址
	 * @param type 类型 图片或视频
	 * @param mId ID
	 * @param imageCallback 回调接口
	 * @return 返回内存中缓存的图像,第一次加载返回null
	 */
	public Bitmap loadBitmap(final Context mContext, final String imageUrl, final String type, final int mId, final ImageCallback imageCallback) {

		// 如果缓存过就从缓存中取出数据
		synchronized (imageCache) {
		if (imageCache.containsKey(imageUrl)) {
			WeakReference<Bitmap> weakReference = imageCache.get(imageUrl);
			Bitmap bitmap = weakReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		}
		// Built on the calling thread, so that thread needs a Looper, and imageLoaded runs there
		// rather than on the pool.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		Thread thread = new Thread("DiskCleanMediaLoadImageThread") {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// Only the value 999 lets a task fetch; any other value leaves the bitmap null, so
				// nothing is sent.
				if(mFlag==999){
					bitmap = loadImageFromUrl(mContext,imageUrl, type, mId);					
				}
				// A null or recycled result is neither cached nor delivered, so the callback never
				// fires for that request.
				if(bitmap==null || bitmap.isRecycled()){
					return;
				}
				//加入缓存
				synchronized (imageCache) {
					imageCache.put(imageUrl, new WeakReference<Bitmap>(bitmap));
				}
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		};
		try {
			// The executor calls run() on one of its own threads; this Thread object is never
			// started itself.
			executorService.execute(thread);
		} catch (Exception e) {
			LogUtil.e("cleanmanager_",e.getMessage());
		}
		return null;

	}

	/**
	 * 
	 * 
	 * 根据ID加载缩略图
	 * @param context Context
	 * @param imageUrl 地址
	 * @param type 类型
	 * @param mId ID
	 * @return The bitmap
	 */
	public synchronized Bitmap loadImageFromUrl(Context context, String imageUrl, String type, int mId) {

		// Synchronized on the loader, so only one thumbnail query runs at a time. The image is
		// chosen by mId, with imageUrl only checked for null. type must be non-null.
		if (imageUrl != null) {
			if(type.equals("video")){
				return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), mId, MediaStore.Video.Thumbnails.MICRO_KIND, null);	
			}else{
				BitmapFactory.Options options = new BitmapFactory.Options();  
				options.inDither = false;
				options.inScaled = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mId, MediaStore.Images.Thumbnails.MICRO_KIND, options);
			}
		} else {
			return null;
		}

	}

	//回调接口
	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageLocation);
	}

	public void recycleBitmap() {
	}

}
