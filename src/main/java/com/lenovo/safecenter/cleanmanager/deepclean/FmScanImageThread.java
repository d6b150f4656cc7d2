/*
 * A worker thread that finds the images under each storage root in the media store, groups them by
 * bucket and sorts each group into manual, other, camera or black lists, reporting progress and
 * size to the shared DeepCleanManager. run first passes the list objects to the manager while they
 * are still empty, and then fills them in scanImage. scanImage lists the buckets, buildPhoto loads
 * each bucket's existing non-empty files, and add2ProperImageList classifies the group while
 * holding the manager's lock. After the scan, imageSize is recomputed from the group totals. The
 * volatile isStop flag is checked inside the loops, and a stopped scan never calls setScanFinish.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lenovo.safecenter.cleanmanager.AllRubbishInfoManager;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.utils.DFFolder;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;
import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FmScanImageThread extends Thread {
	private static final String TAG = "FmScanImageThread";
	private Context mContext;
	private DeepCleanManager deepCleanManager;
	/**
	 * Written by other threads through setStop and read inside every scan loop, so it is volatile;
	 * stopping leaves the lists partly filled.
	 */
	private volatile boolean isStop;
	private long id;
	/*
	 * 图片大小
	 */
	private long imageSize;
	int count = 0;

	public FmScanImageThread(Context mContext, long id) {
		super();
		this.setName("FmScanImageThread");
		this.mContext = mContext;
		this.deepCleanManager = DeepCleanManager.getInstance(mContext);
		// These are the storage roots from NewDeviceDisk; they feed both the query filters and the
		// prefix stripping in getBucketPath.
		pathList = NewDeviceDisk.getRealExpathByUserId(mContext);
		this.id = id;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	@Override
	public void run() {
		// The lists are handed over before scanImage fills them, so the manager receives these
		// same list objects rather than ones built later.
		initImageList();
		scanImage();
		// A stopped scan does not report completion to the manager.
		if (!isStop) {
			deepCleanManager.setScanFinish(DeepCleanManager.DeepCleanType.IMAGE, id);
		}

	}

	/**
	 * 系统图库已识别的图片
	 */
	private List<PhotoGroup> deepCleanManualImageList = new ArrayList<PhotoGroup>();
	/**
	 * 系统图库未识别的图片
	 */
	private List<PhotoGroup> deepCleanOtherImageList = new ArrayList<PhotoGroup>();
	/*
	 * 系统图库相机的图片
	 */
	private List<PhotoGroup> deepCleanCameraImageList = new ArrayList<PhotoGroup>();
	/*
	 * 系统图库黑名单的图片
	 */
	private List<PhotoGroup> deepCleanBlackImageList = new ArrayList<PhotoGroup>();
	/** * 由于sd卡可能有多个，就需要定义一个包含所有sd卡的List */
	private List<File> pathList;

	String[] projection = { MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			"(SELECT _data FROM thumbnails WHERE thumbnails.image_id =images._id) AS thumbnail" };

	/**
	 * Holds a SQL where clause together with its positional arguments.
	 */
	protected class Selection {
		String selection;
		String[] args;
	}

	/**
	 * Builds "(col like ? or col like ? ...)" with one "%root%" argument per path; for roots /a
	 * and /b this gives two terms and the args "%/a%" and "%/b%". pathList must not be null.
	 */
	protected Selection getSelection(String idstring, List<File> pathList) {
		Selection selection = new Selection();
		selection.selection = idstring + " like ?";
		selection.args = null;
		selection.args = new String[pathList.size()];
		for (int i = 0; i < pathList.size(); i++) {
			// The first term is always written, and each later index adds one " or " term, so the
			// number of placeholders matches args.length.
			if (i > 0) {
				selection.selection = selection.selection + " or " + idstring
						+ " like ?";
			}

			selection.args[i] = "%" + pathList.get(i) + "%";
		}
		// The parentheses keep the or-chain grouped when a caller appends " and bucket_id=?".
		selection.selection = "(" + selection.selection + ")";
		return selection;
	}

	/**
	 * 读取某个相册中位于存储路径下的图片
	 */
	private List<Photo> buildPhoto(ContentResolver cr, PhotoGroup photoGroup,
			List<File> pathList) {
		List<Photo> photoList = new ArrayList<Photo>();
		Selection selection = getSelection(MediaStore.Images.Media.DATA,
				pathList);
		// One extra slot is added for the bucket id and filled last, matching the trailing
		// "bucket_id=?" placeholder.
		String[] args = new String[selection.args.length + 1];
		System.arraycopy(selection.args, 0, args, 0, selection.args.length);
		args[args.length - 1] = String.valueOf(photoGroup.getId());

		Cursor cur = null;

		try {
			// Results are ordered newest first by DATE_ADDED, so scanImage's first photo for a
			// group is the most recently added image.
			cur = cr.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID,
							MediaStore.Images.Media.DATA,
							MediaStore.Images.ImageColumns.SIZE,
							MediaStore.Images.ImageColumns.TITLE,
							MediaStore.Images.ImageColumns.BUCKET_ID },
					selection.selection + " and bucket_id=?", args,
					MediaStore.Images.Media.DATE_ADDED + " desc");

			if (cur != null) {
				while (cur.moveToNext() && !isStop) {
					Photo photo = new Photo(cur);
					File file_tmp = new File(photo.getPath());
					// Rows whose file is missing or empty are neither listed nor counted.
					if (file_tmp.exists() && file_tmp.length() > 0 && !isStop) {
						photoList.add(photo);
						// This running total only drives live progress; scanImage discards it and
						// recomputes it from the classified groups.
						imageSize += photo.getSize();

						deepCleanManager.setImageSize(imageSize, id);
						count++;
						deepCleanManager.refresh(
								id,deepCleanManager.truncFromRoot(photo.getPath()));
					}
				}

			}

		} catch (Exception e) {
			// On an exception the photos collected so far are still returned.
			LogUtil.e("cleanmanager_", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return photoList;
	}

	/*
	 * 获取属于快速清理的图片和属于其他的图片 然后分别加入到他们对应到计数中
	 */
	private void add2ProperImageList(String bucketName, String photoPath,
			PhotoGroup photoGroup) {
		// Locks the shared manager instance, so classification runs one at a time with any other
		// code that synchronizes on that object.
		synchronized (deepCleanManager) {
			LogUtil.d("cleanmgr_mediascanner", "---------------------\n"
					+ " add2ProperImageList bucketName=" + bucketName);
			LogUtil.d("cleanmgr_mediascanner", "add2ProperImageList "
					+ "photoPath=" + photoPath);
			LogUtil.d("cleanmgr_mediascanner",
					"add2ProperImageList photoGroup=" + photoGroup.getName());
			DataInterface dataInterface = new DataInterface();
			// h is the bucket folder path relative to its storage root, as computed by
			// getBucketPath.
			String h = getBucketPath(photoPath, pathList);
			LogUtil.d("cleanmgr_mediascanner", "add2ProperImageList findPath="
					+ h);
			// Buckets named "Continuous_..." go straight to the camera list without any record
			// lookup.
			if (!TextUtils.isEmpty(bucketName)
					&& bucketName.startsWith("Continuous_")) {
				deepCleanCameraImageList.add(photoGroup);
				String photoImageNameTemp = null;
				boolean status = true;
				// camera name is too long
				if (bucketName.length() > 25) {
					photoImageNameTemp = bucketName.substring(15).substring(0,
							8);
					status = false;
				}
				/*
				 * just display continuous_xxxxx/photofile_xxxxxxxx
				 */
				if (status) {
					photoGroup.setName(bucketName);
				} else {
					photoGroup.setName(photoImageNameTemp);
				}
			} else {
				ArrayList<CleanRecordBaseItem> recordList = dataInterface
						.getSpaceCleanRecByPath(mContext, h, 2);

				// If no record is found, the lookup is retried once with the first letter of that
				// specific prefix swapped between lower and upper case.
				if (recordList == null || recordList.size() == 0) {
					if (h.startsWith("tencent")) {
						LogUtil.d("cleanmgr_mediascanner",
								"h.startsWith(tencent)");
						h = h.replaceFirst("tencent", "Tencent");
						recordList = dataInterface.getSpaceCleanRecByPath(
								mContext, h, 2);
						LogUtil.d("cleanmgr_mediascanner", " .size"
								+ (recordList == null ? 0 : recordList.size()));
					} else if (h.startsWith("Tencent")) {
						LogUtil.d("cleanmgr_mediascanner",
								"h.startsWith(Tencent)");
						h = h.replaceFirst("Tencent", "tencent");
						recordList = dataInterface.getSpaceCleanRecByPath(
								mContext, h, 2);
					}
				}

				// Only the first record counts: a white flag of 1 sends the group to the manual
				// list, a deepness of 1 sends it to the other list (both renamed to app name plus
				// label), and any other record sends it to the black list under its bucket name.
				if (recordList != null && recordList.size() > 0) {
					CleanRecordBaseItem itemInfo = recordList.get(0);
					LogUtil.d("cleanmgr_mediascanner", itemInfo.getAppName()
							+ "|| " + itemInfo.getLabel() + "|| "
							+ itemInfo.getImgInWhite());
					// 存在与白名单
					if (itemInfo.getImgInWhite() == 1) {
						LogUtil.i("cleanmgr_mediascanner",
								"add to white list bucketName = " + bucketName
										+ " itemInfo.getDeepness() "
										+ itemInfo.getDeepness());
						deepCleanManualImageList.add(photoGroup);
						photoGroup.setName(itemInfo.getAppName()
								+ itemInfo.getLabel());
					}
					else if (itemInfo.getDeepness() == 1) {
						deepCleanOtherImageList.add(photoGroup);
						photoGroup.setName(itemInfo.getAppName()
								+ itemInfo.getLabel());
					} else {
						deepCleanBlackImageList.add(photoGroup);
					}
				} else {
					// Fallback naming tries the relative path, then the bucket name, then the
					// first path segment with the rest re-appended; for h "X/Y/Z" and a map entry
					// "X"→"N", the name becomes "N/Y/Z".
					String name = DFFolder.getsMap(mContext).get(h);
					if (name == null) {
						name = DFFolder.getsMap(mContext).get(
								bucketName);
					}
					if (name == null) {
						String splitPath[] = h.split("/");
						if (splitPath.length > 1) {
							name = DFFolder.getsMap(mContext).get(
									splitPath[0]);
							if (name != null) {
								for (int i = 1; i < splitPath.length; i++) {
									name += "/" + splitPath[i];
								}
							}
						}
					}
					// A group without a resolved name lands in the other list; a named group goes
					// to the manual list.
					if (name == null) {
						deepCleanOtherImageList.add(photoGroup);
					} else {
						deepCleanManualImageList.add(photoGroup);
						photoGroup.setName(name);
					}
				}
			}
		}
	}

	/*
	 * 扫描图片
	 */
	private void scanImage() {

		// Resets the manual, other and camera lists and the running size before a new pass.
		deepCleanManualImageList.clear();
		deepCleanOtherImageList.clear();
		deepCleanCameraImageList.clear();
		imageSize = 0;
		deepCleanManager.setImageSize(0);

		Selection selection = getSelection(MediaStore.Images.Media.DATA,
				pathList);
		Cursor cur = null;
		ContentResolver cr = mContext.getContentResolver();
		java.util.List<Integer> bucketIds = new java.util.ArrayList<Integer>();

		try {
			// Returns one row per image, so the same bucket id repeats across rows.
			cur = cr.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] {
							MediaStore.Images.ImageColumns.BUCKET_ID,
							MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME },
					selection.selection, selection.args, null);
			LogUtil.d(TAG, "count=" + cur.getCount());
			LogUtil.d(TAG,
					"projection1=" + MediaStore.Images.ImageColumns.BUCKET_ID);
			LogUtil.d(TAG,
					"projection2="
							+ MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
			LogUtil.d(TAG, "selection.selection=" + selection.selection);
			for (int i = 0; i < selection.args.length; i++) {
				LogUtil.d(TAG, "selection.args[" + i + "]=" + selection.args[i]);
			}
			if (cur != null) {
				while (cur.moveToNext() && !isStop) {
					int bucketId = cur
							.getInt(cur
									.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
					// A bucket id is recorded only after it yields at least one photo, so a bucket
					// with no usable files is tried again on its next row.
					if (bucketIds.contains(bucketId)) {
						continue;
					}
					String bucketName = cur
							.getString(cur
									.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
					PhotoGroup photoGroup = new PhotoGroup(bucketId, bucketName);
					LogUtil.d(TAG, "bucketId=" + bucketId);
					LogUtil.d(TAG, "bucketName=" + bucketName);
					LogUtil.d("FmScan", "photofile=" + photoGroup.getName());
					// Runs a second, per-bucket query to load that bucket's photos.
					List<Photo> photoList = buildPhoto(cr, photoGroup, pathList);
					if (photoList.size() >= 1) {
						Photo photo = photoList.get(0);
						photoGroup.setFirstPhoto(photo);
						photoGroup.setPhotoList(photoList);

						// 把照片组加入到对应的照片列表
						add2ProperImageList(bucketName, photo.getPath(),
								photoGroup);
						bucketIds.add(bucketId);
					}
				}

			}
		} catch (Exception e) {
			LogUtil.e("cleanmanager_", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		// The final total counts only the manual, other and camera groups; black-list groups are
		// left out.
		imageSize = 0;
		totalGroupSize();
		deepCleanManager.setImageSize(imageSize, id);

		LogUtil.i("cleanmgr_mediascanner", "after all:imageSize = " + imageSize);
	}

	private void totalGroupSize() {
		totalSeperateGroupSize(deepCleanManualImageList);
		totalSeperateGroupSize(deepCleanOtherImageList);
		totalSeperateGroupSize(deepCleanCameraImageList);
	}
	/**
	 * Sums each group's photo sizes into the group's size and into imageSize, pushing progress
	 * after each group unless stopped; a group holding 2 MB and 3 MB photos gets a size of 5 MB
	 * and adds 5 MB to the total.
	 */
	private void totalSeperateGroupSize(List<PhotoGroup> list) {

		if (list != null) {
			for (PhotoGroup g : list) {
				long size = 0;
				for (Photo p : g.getPhotoList()) {
					size += p.getSize();
					imageSize += p.getSize();
				}
				if (!isStop) {
					deepCleanManager.setImageSize(imageSize, id);
				}
				g.setSize(size);
			}
		}
	}

	/*
	 * 将一些图片列表都存到deepCleanManager中
	 */
	private void initImageList() {
		// The manual list is also published to AllRubbishInfoManager as the global photo group
		// list.
		deepCleanManager.setManualImageList(deepCleanManualImageList);
		deepCleanManager.setOtherImageList(deepCleanOtherImageList);
		deepCleanManager.setCameraImageList(deepCleanCameraImageList);
		deepCleanManager.setBlackImageList(deepCleanBlackImageList);
		// 将快速扫描 所扫描到的图片信息存放到 全局变量中
		AllRubbishInfoManager.getInstance().setPhotoGroupList(
				deepCleanManualImageList);
	}

	/**
	 * Returns the photo's parent directory with the longest matching storage root and its
	 * separator stripped; for root /storage/emulated/0 and /storage/emulated/0/DCIM/Camera/a.jpg,
	 * sameLength is 20 and the result is "DCIM/Camera". If the parent equals a root, sameLength
	 * resets to 0 at that point in the loop and the full path is kept. Returns null if the file is
	 * missing or pathList is null.
	 */
	private String getBucketPath(String photoPath, List<File> pathList) {
		String purePath = null;

		File photoFile = new File(photoPath);
		if (photoFile.exists() && pathList != null) {
			File parentFile = photoFile.getParentFile();

			purePath = parentFile.getAbsolutePath();
			int sameLength = 0;
			for (int i = 0; i < pathList.size(); i++) {
				String removeStr = pathList.get(i).getAbsolutePath();
				if (purePath.startsWith(removeStr)) {
					if (purePath.equals(removeStr)) {
						sameLength = 0;
					} else if (sameLength < removeStr.length() + 1) {
						sameLength = removeStr.length() + 1;
					}
				}
			}
			if (sameLength != 0 && sameLength < photoPath.length()) {
				purePath = purePath.substring(sameLength);
			}
			LogUtil.i("cleanmgr_mediascanner", "in fmscanImage purePath  = "
					+ purePath);
		}

		return purePath;
	}

}
