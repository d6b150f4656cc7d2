/*
 * Shows a folder browser made of two parts: a horizontal breadcrumb from just below the filesystem
 * root down to the current folder, and a list of that folder's entries with directories first,
 * then by name. Each folder load runs on a FileListThread, which lists and sorts off the UI thread
 * and posts the result to FileHandler. FileHandler installs a result only if it carries the newest
 * load generation, so an older, slower listing cannot replace a newer one. Tapping a folder pushes
 * it onto the breadcrumb, while back and breadcrumb taps pop levels but never above the starting
 * folder, whose depth is held in quitSize. Tapping a file launches the intent from
 * AndroidFileUtil.openFile, or asks which kind of file to open it as when that returns null.
 */
package com.lenovo.safecenter.cleanmanager.filebrowser.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.filebrowser.widget.HorizontalListView;
import com.lenovo.safecenter.cleanmanager.imagebrowser.ui.BitmapPool;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.PathUtils;
import com.zenderen.utils.ui.ActivityUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zui.app.ActionDialog;
import zui.widget.ListViewX;

public class FileBrowserActivity extends Activity implements PathAdapter.OnItemClickListener {
	private static final String TAG = "FileBrowserActivity";

	public static final String INIT_PATH = "INIT_PATH";
	public static final String TITLE_NAME = "TITLE_NAME";
	private static final int MSG_FILELIST_FINISH = 100;

	private PathAdapter mPathAdapter;
	private HorizontalListView mPathListView;
	private FileListAdapter mFileListAdapter;
	private ListViewX fileListView;
	/**
	 * Becomes true at the first scroll-state change and is handed to every FileListAdapter created
	 * afterwards; nothing resets it.
	 */
	private boolean isInit = false;
	/**
	 * Set when the start path, or a path given to FileListThread, is an existing file. Each later
	 * adapter receives it through setOriginFile.
	 */
	private File originFile = null;
	private Handler mHandler = null;
	/**
	 * Breadcrumb length at start (ancestors plus the starting folder). Back presses and breadcrumb
	 * taps never shrink mPathList below this.
	 */
	private int quitSize;
	private ProgressBar progress;
	/**
	 * Replaced as a whole by each accepted listing on the main thread. Row clicks index into it,
	 * so it must match the adapter being shown.
	 */
	private List<File> mFileList = new ArrayList<File>();
	/**
	 * Breadcrumb, root-most first, with the last element being the folder on screen. PathAdapter
	 * shares this list and is notified after in-place changes.
	 */
	private final List<File> mPathList = new ArrayList<File>();
	private Context mContext;
	private ActionDialog fmSafeDialog;
	private String title;

	// 比较文件夹
	private int compareDirectory(File file1, File file2) {
		// A directory and a regular file give -1 when file1 is the directory and 1 otherwise. A
		// directory compared with a path that is neither (e.g. one that no longer exists) has
		// equal isFile values and gives 0, so name order decides.
		if (file1.isDirectory() != file2.isDirectory()) {
			if (file1.isFile() != file2.isFile()) {
				return file1.isDirectory() ? -1 : 1;
			}
		}
		return 0;
	}

	// 比较文件名
	private int compareName(File file1, File file2) {
		// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
		return file1.getName().compareTo(file2.getName());
	}

	// 过滤路径
	private String filterPath(String path) {
		// Removes at most one leading and one trailing slash. For example, "/sdcard/Download/"
		// gives "sdcard/Download", "/" gives "", and null gives "".
		if (path == null) {
			return "";
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	// 初始化控件
	private void initView(File f) {
		List<File> upperpathList = new ArrayList<File>();
		ActivityUtil.setStatusBarHeight(this,
				R.id.cleanmgr_fm_statusbar);
		TextView tv_title = (TextView) findViewById(R.id.fmsafe_title);
		tv_title.setText(title);
		ImageView settings = (ImageView) findViewById(R.id.fmsafe_title_settings);
		settings.setVisibility(View.INVISIBLE);
		ImageView back = (ImageView) findViewById(R.id.fmsafe_title_back);
		RelativeLayout mb = (RelativeLayout) findViewById(R.id.fmsafe_title_back_ll);
		mb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		progress = (ProgressBar) this
				.findViewById(R.id.cleanmgr_filelist_progress);
		fileListView = (ListViewX) this.findViewById(R.id.cleanmgr_file_listview);
		mPathListView = (HorizontalListView) this
				.findViewById(R.id.cleanmgr_path_listview);

		fileListView.setListItemMode(0);

		File tmpFile = new File(f.getAbsolutePath());

		// Collects every ancestor, nearest first, ending with the filesystem root, whose
		// getParentFile is null.
		while (tmpFile.getParentFile() != null) {
			tmpFile = tmpFile.getParentFile();
			if (tmpFile != null) {
				upperpathList.add(tmpFile);
			}
		}

		// Starting at size-2 skips the last entry, the root, and reverses the rest. For
		// /storage/emulated/0 this adds /storage and /storage/emulated, then f itself, so quitSize
		// becomes 3.
		for (int i = upperpathList.size() - 2; i >= 0; i--) {
			mPathList.add(upperpathList.get(i));
		}

		mPathList.add(f);
		quitSize = mPathList.size();

		mPathAdapter = new PathAdapter(this, mPathList, this);
		mPathListView.setAdapter(mPathAdapter);
		fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll-state change marks the list as scrolled for the current adapter and
				// for those created later.
				isInit = true;
				mFileListAdapter.setInit(isInit);
				// When scrolling stops, setImage runs for each row recorded by onScroll.
				// start_index advances with the loop, so a second idle event without new scrolling
				// finds start_index equal to end_index and does nothing.
				if (scrollState == SCROLL_STATE_IDLE) {
					for (int i = start_index; i < end_index; i++) {
						mFileListAdapter.setImage(fileListView, i);
						start_index++;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// end_index is exclusive: a first row of 4 with 6 rows visible records rows 4 to
				// 9.
				start_index = firstVisibleItem;
				end_index = firstVisibleItem + visibleItemCount;
			}
		});
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Ignores clicks on positions outside the list currently held, such as footer
				// rows.
				if (mFileList == null || pos >= mFileList.size()) {
					return;
				}
				File file = mFileList.get(pos);

				if (file.isFile()) {
					// A non-null intent that no app can handle shows a toast. A null intent leads
					// to the manual file-type chooser below.
					Intent intent = AndroidFileUtil.openFile(mContext, file);
					if (intent != null) {
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast toast = Toast
									.makeText(
											FileBrowserActivity.this,
											R.string.cleanmgr_fm_activitynotfound_text,
											Toast.LENGTH_SHORT);
							toast.show();
						} catch (Exception e) {
							LogUtil.d(TAG, e.getMessage());
						}
					} else {
						// Keeps a second chooser from opening when the user taps again while one
						// is showing.
						if (fmSafeDialog != null && fmSafeDialog.isShowing()) {
							return;
						}
						String mCurrentType = getResources()
								.getString(
										R.string.cleanmgr_fm_dialog_deepclean_choose_filetype);
						fmSafeDialog = new ActionDialog.Builder(
								FileBrowserActivity.this)
								.setItems(
										R.array.cleanmgr_fm_deepclean_openfile_array,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent;
												// which is the row index in
												// R.array.cleanmgr_fm_deepclean_openfile_array. Rows
												// 0 to 3 open the file as text, audio, video and
												// image, and any other index does nothing.
												switch (which) {
												case 0:
													// text
													intent = AndroidFileUtil
															.getTextFileIntent(
																	mContext,
																	file,
																	false);
													// Each branch calls disableDeathOnFileUriExposure
													// before the launch and enableDeathOnFileUriExposure
													// after it. Both catches sit inside, so the second
													// call also runs when the intent is null or the
													// launch throws.
													Tools.disableDeathOnFileUriExposure();
													if (intent != null) {
														try {
															startActivity(intent);
															LogUtil.d(
																	"showText",
																	"start Activity");
														} catch (ActivityNotFoundException e) {
															Toast toast = Toast
																	.makeText(
																			FileBrowserActivity.this,
																			R.string.cleanmgr_fm_activitynotfound_text,
																			Toast.LENGTH_SHORT);
															toast.show();
														} catch (Exception e) {
															LogUtil.d(
																	"showText",
																	e.getMessage());
														}
													}
													Tools.enableDeathOnFileUriExposure();
													break;
												case 1:
													// audio
													intent = AndroidFileUtil
															.getAudioFileIntent(
																	mContext,
																	file);
													Tools.disableDeathOnFileUriExposure();
													if (intent != null) {
														try {
															startActivity(intent);
															LogUtil.d(
																	"showText",
																	"start Activity");
														} catch (ActivityNotFoundException e) {
															Toast toast = Toast
																	.makeText(
																			FileBrowserActivity.this,
																			R.string.cleanmgr_fm_activitynotfound_text,
																			Toast.LENGTH_SHORT);
															toast.show();
														} catch (Exception e) {
															LogUtil.d(
																	"showText",
																	e.getMessage());
														}
													}
													Tools.enableDeathOnFileUriExposure();
													break;
												case 2:
													// video
													intent = AndroidFileUtil
															.getVideoFileIntent(
																	mContext,
																	file);

													Tools.disableDeathOnFileUriExposure();
													if (intent != null) {
														try {
															startActivity(intent);
															LogUtil.d(
																	"showText",
																	"start Activity");
														} catch (ActivityNotFoundException e) {
															Toast toast = Toast
																	.makeText(
																			FileBrowserActivity.this,
																			R.string.cleanmgr_fm_activitynotfound_text,
																			Toast.LENGTH_SHORT);
															toast.show();
														} catch (Exception e) {
															LogUtil.d(
																	"showText",
																	e.getMessage());
														}

													}
													Tools.enableDeathOnFileUriExposure();
													break;
												case 3:
													// image
													intent = AndroidFileUtil
															.getImageFileIntent(
																	mContext,
																	file);
													Tools.disableDeathOnFileUriExposure();
													if (intent != null) {
														try {
															startActivity(intent);
															LogUtil.d(
																	"showText",
																	"start Activity");
														} catch (ActivityNotFoundException e) {
															Toast toast = Toast
																	.makeText(
																			FileBrowserActivity.this,
																			R.string.cleanmgr_fm_activitynotfound_text,
																			Toast.LENGTH_SHORT);
															toast.show();
														} catch (Exception e) {
															LogUtil.d(
																	"showText",
																	e.getMessage());
														}
													}
													Tools.enableDeathOnFileUriExposure();
													break;
												default:
													break;
												}
											}
										})
								.setNegativeButton(
										getString(R.string.cleanmgr_fm_dialog_cacel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).setTitle(mCurrentType).show();
					}
				} else if (file.isDirectory()) {
					// The folder is pushed before its listing starts, so the breadcrumb shows it
					// while the progress bar runs; the path adapter is rebuilt here rather than
					// notified.
					mPathList.add(file);
					mPathAdapter = new PathAdapter(FileBrowserActivity.this,
							mPathList, FileBrowserActivity.this);
					mPathListView.setAdapter(mPathAdapter);
					mPathListView.setSelection(mPathList.size() - 1);
					progress.setVisibility(View.VISIBLE);
					fileListView.setVisibility(View.INVISIBLE);
					// The file list stays hidden until FileHandler accepts this thread's result.
					FileListThread fl = new FileListThread(file);
					fl.start();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Only levels pushed beyond the starting depth are popped. At quitSize the bitmap pool is
		// cleared and the activity finishes.
		if (mPathList != null && mPathList.size() > quitSize) {
			mPathList.remove(mPathList.size() - 1);
			mPathAdapter.notifyDataSetChanged();
			mPathListView.setSelection(mPathList.size() - 1);
			// After the pop, the new last crumb is the folder to reload.
			File file = mPathList.get(mPathList.size() - 1);
			progress.setVisibility(View.VISIBLE);
			fileListView.setVisibility(View.INVISIBLE);
			FileListThread fl = new FileListThread(file);
			fl.start();
		} else {
			BitmapPool.clearBitmapPool();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.configureStatusBarStyle(this);
		setContentView(R.layout.cleanmgr_activity_filebrowser);
		mContext = this;
		
		ActivityUtil.setNavbarColor(
				this, R.color.cleanmgr_fm_background3_0);
		ActivityUtil.setStatusBarHeight(this,
				R.id.cleanmgr_fm_statusbar);
		
		mHandler = new FileHandler(this);
		String startPath = getIntent().getStringExtra(INIT_PATH);
		title = getIntent().getStringExtra(TITLE_NAME);
		// If INIT_PATH names an existing file, the browser opens its parent folder and keeps the
		// file as originFile for the adapter.
		File file = new File(PathUtils.filter(startPath));
		LogUtil.i(TAG, "onCreate file path = " + file.getPath());
		if (file.exists() && file.isFile()) {
			originFile = file;
			file = file.getParentFile();
		}

		initView(file);
		// mHandler has to exist before this thread starts, because run posts through it. The views
		// looked up in initView are used when the result arrives.
		new FileListThread(file).start();
	}

	@Override
	protected void onDestroy() {
		Tools.sendReleaseProcessIntent(this);
		super.onDestroy();
	}

	class FileListThread extends Thread {
		private final File mFile;
		/**
		 * Load number taken at construction; FileHandler compares it with mListGeneration.
		 */
		private final int mGeneration;

		public FileListThread(File file) {
			setName("DiskCleanFileListThread");
			// The constructor runs on the main thread, so mListGeneration only changes there.
			// Opening folder A (generation 5) and then B (6) leaves 6 current, so A's late result
			// is dropped.
			mGeneration = ++mListGeneration;
			// A file argument is browsed through its parent folder and also replaces originFile.
			if (file != null && file.exists() && file.isFile()) {
				this.mFile = file.getParentFile();
				originFile = file;
			} else {
				this.mFile = file;
			}
		}

		@Override
		public void run() {
			super.run();
			List<File> files = new ArrayList<File>();
			if (((null != mFile) && mFile.exists()) && mFile.isDirectory()) {
				// listFiles returns null for an unreadable folder. That case, like an empty
				// folder, posts an empty list, which still replaces the list on screen.
				File[] list = mFile.listFiles();
				if (null != list) {
					files = Arrays.asList(list);
				}
			}
			if (files.size() > 0) {
				// Arrays.asList is fixed-size but supports set, which is all Collections.sort
				// needs to reorder it in place.
				Collections.sort(files, new Comparator<File>() {

					@Override
					public int compare(File lhs, File rhs) {
						int compareDirectory = compareDirectory(lhs, rhs);
						if (compareDirectory == 0) {
							return compareName(lhs, rhs);
						} else {
							return compareDirectory;
						}
					}
				});
			}
			// arg1 carries the generation and obj the sorted list; the handler handles the message
			// on the main thread.
			mHandler.obtainMessage(MSG_FILELIST_FINISH, mGeneration, 0, files).sendToTarget();
		}
	}

	private static class FileHandler extends Handler {

		/**
		 * Pending messages hold this handler, not the activity, so a finished activity can still
		 * be collected; its results are then ignored.
		 */
		WeakReference<FileBrowserActivity> activityWeakReference;

		FileHandler(FileBrowserActivity activity) {
			activityWeakReference = new WeakReference<FileBrowserActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FileBrowserActivity activity = activityWeakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_FILELIST_FINISH:
				// A result from an older load is dropped, so only the most recently started
				// FileListThread can fill the list.
				if (msg.arg1 != activity.mListGeneration) {
					break;
				}
				// obj is always the List<File> posted by FileListThread.run, so the unchecked cast
				// holds.
				activity.mFileList = (List<File>) msg.obj;
				activity.onFileListFinish();
				break;
			default:
				break;
			}
		}
	}

	private void onFileListFinish() {
		progress.setVisibility(View.INVISIBLE);
		fileListView.setVisibility(View.VISIBLE);
		// Each listing gets a new adapter, given the current isInit flag and, when set,
		// originFile.
		mFileListAdapter = new FileListAdapter(this, mFileList);
		mFileListAdapter.setInit(isInit);
		if (null != originFile) {
			mFileListAdapter.setOriginFile(originFile);
		}
		fileListView.setAdapter(mFileListAdapter);
	}

	@Override
	public void onItemClick(int pos) {
		// Crumbs above the starting folder (index below quitSize-1) are ignored, while tapping the
		// starting folder itself is allowed. With quitSize 3 and five crumbs, tapping index 3
		// keeps crumbs 0 to 3 and reloads crumb 3.
		if (pos < quitSize - 1) {
			return;
		} else {
			List<File> newList = new ArrayList<File>();
			for (int i = 0; i <= pos; i++) {
				// Guards against a pos beyond the current breadcrumb, which then keeps the whole
				// list.
				if (i < mPathList.size()) {
					newList.add(mPathList.get(i));
				}
			}
			mPathList.clear();
			mPathList.addAll(newList);
			mPathAdapter.notifyDataSetChanged();
			mPathListView.setSelection(pos);
			File file = mPathList.get(mPathList.size() - 1);
			progress.setVisibility(View.VISIBLE);
			fileListView.setVisibility(View.INVISIBLE);
			FileListThread fl = new FileListThread(file);
			fl.start();
		}

	}

	/**
	 * Row range from the last onScroll, with end_index exclusive. start_index moves forward as
	 * images are set on idle.
	 */
	private int start_index, end_index;
	/**
	 * Last load generation issued. FileListThread's constructor increments it and FileHandler
	 * compares results against it.
	 */
	private int mListGeneration;

}
