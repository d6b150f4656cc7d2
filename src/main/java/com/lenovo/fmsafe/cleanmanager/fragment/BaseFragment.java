/*
 * Abstract base for the clean-manager tab fragments. It keeps a sort type, declares setters for an
 * image fetcher and listeners that subclasses must implement, and computes where the empty-list
 * icon goes. Loading is deferred: lazyLoad runs once the view exists and the fragment is visible
 * to the user, and onDestroyView clears both flags so a recreated view loads again.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.zenderen.utils.ui.ActivityUtil;

public abstract class BaseFragment  extends Fragment {
	
	public static final int TYPE_NAME=0;
	public static final int TYPE_FILE_SIZE=1;
	public static final int TYPE_LAST_MODIFY_TIME=2;
	 private boolean viewIsCreated = false;
	 private boolean isLoaded = false;
	 /**
	  * Defaults to sorting by file size; the setter stores any int without checking it against the
	  * TYPE_ constants.
	  */
	 private int sortType=TYPE_FILE_SIZE;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}
	
	public void setSortType(int sorttype) {
		this.sortType=sorttype;
	}
	public int getSortType() {
		return sortType;
	}

	public abstract void  setmImageFetcher(ImageFetcher mImageFetcher);
	public abstract void setProgress_kill_listener(ProcessKillStopListener progress_kill_listener);
	public abstract void setListener(OnChildScrollListener li);
	public abstract void setTextChageListener(TextChangeListener textchange_listener);
	
	public interface ProcessKillStopListener {
		void ProcessKillStop(CleanDetailedItem.RubbishType type, int cleaned_size);
		void ProcessKillStart(CleanDetailedItem.RubbishType type);
	}
	/**
	 * 延迟加载：视图已创建且对用户可见时才加载
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewIsCreated = true;
		// Handles visibility arriving before the view; setUserVisibleHint covers the opposite
		// order, so whichever event comes second triggers the load.
		if (getUserVisibleHint() && !isLoaded) {
			lazyLoad();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && viewIsCreated && !isLoaded) {
			lazyLoad();
		}
	}

	/**
	 * Subclasses that override this should call super; otherwise isLoaded stays false and the load
	 * repeats on each visibility change.
	 */
	public void lazyLoad() {
		// 免重复加载
		isLoaded = true;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewIsCreated = false;
		isLoaded = false;
	}
	
	
	/**
	 * 子类notifyDataSetChanged
	 */
	public void notifyDataSetChanged(Boolean isEditable) {
	}
	
	/**
	 * 获取可见项
	 */
	public abstract int getVisibleItem();
	
	/**
	 * 得到空白图标的位置
	 */
	public int getEmptyIconMarginTop() {
		int margin = 0;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (metrics.heightPixels > 0) {
			// Divides before multiplying, so a height of 1920 gives 192 * 3 = 576.
			margin = metrics.heightPixels / 10 * 3;
		}
		int statusbar_height = ActivityUtil.getStatusBarHeight(getActivity());
		int title_height = (int) getResources().getDimension(R.dimen.fmsafe_titlebar_height);
		int tab_height = (int) getResources().getDimension(R.dimen.tab_height);
		// The bars are subtracted only when 30% of the screen exceeds their total, e.g. 576 - 300
		// = 276; otherwise the fixed fallback dimension is used.
		if (margin > 0 && margin > statusbar_height + title_height + tab_height) {
			margin = margin - (statusbar_height + title_height + tab_height);
		} else {
			margin = (int) getResources().getDimension(R.dimen.cleanmgr_empty_margin_top);
		}
		return margin;
	}
	
}
