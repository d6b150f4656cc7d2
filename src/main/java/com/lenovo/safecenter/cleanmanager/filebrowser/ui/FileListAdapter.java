/*
 * Backs a file-browser list in which each row shows a File's icon, its name, its modified date,
 * and either its entry count or its formatted size. The icon comes from the lower-case extension
 * looked up in MIME_FULL.MIME_MAP. Image and video rows tag their ImageView with the row position
 * and ask AsyncImageLoader for a thumbnail, showing a placeholder until one arrives. While isInit
 * is true, getView uses only thumbnails already in the loader's memory cache, and setImage can
 * later find a row's ImageView by its position tag to load the thumbnail. When originFile is set,
 * the row for that file has its name coloured.
 */
package com.lenovo.safecenter.cleanmanager.filebrowser.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.imagebrowser.ui.AsyncImageLoader;
import com.lenovo.safecenter.cleanmanager.utils.FileHelper;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.MIME_FULL;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
	private static final String TAG = "FileListAdapter";
	/**
	 * Filled from a copy of the caller's list in the constructor and not changed afterwards, so
	 * later edits to the caller's list do not change the rows.
	 */
	private final List<File> mFileList;
	private final Context mContext;
	private static final int IMAGEVIEW_TAG_PATH = 0;
	private static final int IMAGEVIEW_TAG_POSITION = 1;
	private final AsyncImageLoader imageLoader;
	/**
	 * When true, getView starts no thumbnail loads and shows only cached bitmaps or placeholders;
	 * when false, it calls loadBitmap for image and video rows.
	 */
	private boolean isInit;
	/**
	 * File whose row is highlighted; getView matches it on equal path and equal name, and null
	 * highlights nothing.
	 */
	private File originFile;

	public FileListAdapter(Context context, List<File> types) {
		this.mContext = context;
		mFileList = new ArrayList<File>();
		mFileList.addAll(types);
		imageLoader = new AsyncImageLoader(context);
	}

	/**
	 * @return the isInit
	 */
	public boolean isInit() {
		return isInit;
	}

	/**
	 * @param isInit the isInit to set
	 */
	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	/**
	 * @return the originFile
	 */
	public File getOriginFile() {
		return originFile;
	}

	/**
	 * @param originFile the originFile to set
	 */
	public void setOriginFile(File originFile) {
		this.originFile = originFile;
	}

	@Override
	public int getCount() {
		return mFileList.size();
	}

	@Override
	public Object getItem(int id) {
		return mFileList.get(id);
	}

	@Override
	public long getItemId(int id) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Loads the thumbnail for one row. It finds the row's ImageView through the position tag that
	 * getView sets, so it reaches only laid-out rows currently showing an image or video. It
	 * returns with no effect when the position is out of range, the item is not a regular file, or
	 * its extension has no MIME entry.
	 */
	public void setImage(ListView listView, int position) {
		if (position >= mFileList.size()) {
			return;
		}
		File file = (File) getItem(position);
		if (file == null || !file.isFile()) {
			return;
		}
		String typeName = FileHelper.getExtensionName(file.getPath());
		// Normalises the extension to the MIME_MAP key form with a leading dot and lower case; for
		// example, "JPG" becomes ".JPG" and then ".jpg".
		typeName = typeName.startsWith(".") ? typeName : "." + typeName;
		typeName = typeName.toLowerCase();
		if (!MIME_FULL.MIME_MAP.containsKey(typeName)) {
			return;
		}
		@SuppressWarnings("unchecked")
		String type = MIME_FULL.MIME_MAP.get(typeName);
		if (type != null && type.startsWith("image")) {
			LogUtil.d(TAG, "image Name=" + file.getName());
			// Null when no laid-out row carries this position tag; the load is still requested,
			// but the placeholder and bitmap steps below are skipped.
			ImageView imageView = (ImageView)listView.findViewWithTag(position);
			// A returned bitmap is shown at once; a bitmap that comes later through the callback
			// is applied to the view handed back with it.
			Bitmap bitmap = imageLoader.loadBitmap(mContext, imageView, file, AsyncImageLoader.FileType.IMAGE,
					new AsyncImageLoader.ImageCallback() {
		
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl, ImageView image) {
							if(imageBitmap != null &&
									!imageBitmap.isRecycled() &&
									image != null) {
								image.setImageBitmap(imageBitmap);
							}
						}
					});
			if(imageView != null){
				if (bitmap == null) {
					imageView.setImageResource(R.drawable.deep_clean_thumbnail_icon);
				} else {
					if (!bitmap.isRecycled()) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		} else if (type != null && type.startsWith("video")) {
			LogUtil.d(TAG, "image Name=" + file.getName());
			ImageView imageView = (ImageView)listView.findViewWithTag(position);
			Bitmap bitmap = imageLoader.loadBitmap(mContext, imageView, file, AsyncImageLoader.FileType.VIDEO,
					new AsyncImageLoader.ImageCallback() {
		
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl, ImageView image) {
							if(imageBitmap != null &&
									!imageBitmap.isRecycled()) {
								image.setImageBitmap(imageBitmap);
							}
						}
					});
			if(imageView != null){
				if (bitmap == null) {
					imageView.setImageResource(R.drawable.icon_video);
				} else {
					if (!bitmap.isRecycled()) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		// A recycled row brings its ViewHolder as its tag, so findViewById runs only when a row is
		// first inflated.
		ViewHolder holder = null;
		// 没有缓存过, 是第一次显示.
		if (convertview == null) {
			convertview = LayoutInflater.from(mContext).inflate(
					R.layout.cleanmgr_adapter_filebrowser_fileitem, parent, false);
			// 创建一个ViewHolder
			holder = new ViewHolder();
			holder.icon = (ImageView) convertview
					.findViewById(R.id.cleanmgr_filebrowser_fileicon);
			holder.name = (TextView) convertview
					.findViewById(R.id.cleanmgr_filebrowser_filename);
			holder.date = (TextView) convertview
					.findViewById(R.id.cleanmgr_filebrowser_filedate);
			holder.size = (TextView) convertview
					.findViewById(R.id.cleanmgr_filebrowser_filesize);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		File file = (File) getItem(position);
		if (file != null) {
			// Clears the position tag left from this view's previous row, so setImage cannot reach
			// a recycled view by a stale position; only image and video rows set it again below.
			holder.icon.setTag(null);
			if (file.isDirectory()) {
				holder.icon.setImageResource(R.drawable.icon_filefolder);
			} else {
				String typeName = FileHelper.getExtensionName(file.getPath());
				typeName = typeName.startsWith(".") ? typeName : "." + typeName;
				typeName = typeName.toLowerCase();
				if (!MIME_FULL.MIME_MAP.containsKey(typeName)) {
					holder.icon.setImageResource(R.drawable.deep_clean_unknow_file);
				} else {
					@SuppressWarnings("unchecked")
					String type = MIME_FULL.MIME_MAP.get(typeName);
					if (type != null) {
						if (type.startsWith("audio")) {
							holder.icon.setImageResource(R.drawable.icon_mp3);
						} else if (type.startsWith("video")) {
							LogUtil.d(TAG, "image Name=" + file.getName());
							holder.icon.setTag(position);
							if (!isInit) {
								Bitmap bitmap = imageLoader.loadBitmap(mContext, holder.icon, file,
										AsyncImageLoader.FileType.VIDEO, new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap imageBitmap, String imageUrl, ImageView image) {
										if (imageBitmap != null &&
												!imageBitmap.isRecycled()) {
											image.setImageBitmap(imageBitmap);
										}
									}
								});

								if (bitmap == null) {
									holder.icon.setImageResource(R.drawable.icon_video);
								} else {
									if (!bitmap.isRecycled()) {
										holder.icon.setImageBitmap(bitmap);
									}
								}
							} else {
								// Only use thumbnails already in the memory cache
								Bitmap bitmap = imageLoader.getBitmapFromMemCache(file.getPath());
								if (bitmap == null) {
									holder.icon.setImageResource(R.drawable.icon_video);
								} else {
									if (!bitmap.isRecycled()) {
										holder.icon.setImageBitmap(bitmap);
									} else{
										holder.icon.setImageResource(R.drawable.icon_video);
									}
								}
							}
						} else if (type.startsWith("image")) {
							LogUtil.d(TAG, "image Name=" + file.getName());
							holder.icon.setTag(position);
							if (!isInit) {
								Bitmap bitmap = imageLoader.loadBitmap(mContext, holder.icon, file,
										AsyncImageLoader.FileType.IMAGE, new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap imageBitmap, String imageUrl, ImageView image) {
										if (imageBitmap != null &&
												!imageBitmap.isRecycled()) {
											image.setImageBitmap(imageBitmap);
										}
									}
								});

								if (bitmap == null) {
									holder.icon.setImageResource(R.drawable.deep_clean_thumbnail_icon);
								} else {
									if (!bitmap.isRecycled()) {
										holder.icon.setImageBitmap(bitmap);
									}
								}
							} else {
								Bitmap bitmap = imageLoader.getBitmapFromMemCache(file.getPath());
								if (bitmap == null) {
									holder.icon.setImageResource(R.drawable.deep_clean_thumbnail_icon);
								} else {
									if (!bitmap.isRecycled()) {
										holder.icon.setImageBitmap(bitmap);
									} else{
										holder.icon.setImageResource(R.drawable.deep_clean_thumbnail_icon);
									}
								}
							}
						} else if (type.startsWith("text") || type.startsWith("txt")) {
							holder.icon.setImageResource(R.drawable.deep_clean_txt_icon);
						} else {
							holder.icon.setImageResource(R.drawable.deep_clean_unknow_file);
						}
					} else {
						holder.icon.setImageResource(R.drawable.deep_clean_unknow_file);
					}
				}
			}
			// fuction select item display
			if(originFile != null){
				// The name is highlighted only when both path and name match; otherwise it is set
				// as plain text, which also clears a highlight left on a recycled view.
				if(originFile.getPath().equals(file.getPath())
						&& originFile.getName().equals(file.getName())) {
					// The name is escaped and placed in HTML markup to colour it, so its
					// markup characters are shown as written.
					String name = "<font color=\"#2CADF1\">" + TextUtils.htmlEncode(file.getName()) + "</font>";
					holder.name.setText(Html.fromHtml(name));
				}else{
					holder.name.setText(file.getName());
				}
			}else{
				holder.name.setText(file.getName());
			}
			// Directories show the date followed by their entry count, for example "(3)"; when
			// list() returns null because of an I/O error, the count shows 0. For directories the
			// size view is hidden but keeps its layout space.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			if (file.isDirectory()) {
				String[] subs = file.list();
				if (subs != null) {
					holder.date.setText(format.format(file.lastModified())
							+ " (" + subs.length + ")");
				} else {
					holder.date.setText(format.format(file.lastModified())
							+ " (" + 0 + ")");
				}
				holder.size.setVisibility(View.INVISIBLE);
			} else {
				holder.date.setText(format.format(file.lastModified()));
				holder.size.setVisibility(View.VISIBLE);
				// If reading or formatting the size throws, the size is left blank and the message
				// is logged, so the rest of the row still shows.
				try {
					holder.size.setText(FormatsizeToolUtils.newFormat(FileHelper.getFileSizes(file)));
				}catch (Exception e){
					holder.size.setText("");
					LogUtil.e("cleanmanager_",e.getMessage());
				}
			}
		}
		return convertview;
	}

	/**
	 * Holds the four child views of one row layout and is stored as that row's tag.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView date;
		TextView size;
	}

}
