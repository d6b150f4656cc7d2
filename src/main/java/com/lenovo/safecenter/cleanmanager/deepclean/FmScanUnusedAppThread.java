/*
 * A worker thread that runs the app usage scan, forwards size progress to DeepCleanManager, and
 * then turns the apps unused for more than a month and for more than two weeks into unchecked
 * CleanDetailedItem lists with summed sizes. run calls scanUnusedApp and then initUnusedAppList; a
 * stop prevents the lists from being built and suppresses setScanFinish.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FmScanUnusedAppThread extends Thread {
	private static final String TAG = "FmScanUnusedAppThread";
	private Context mContext;
	private DeepCleanManager deepCleanManager;
	private volatile boolean isStop;
	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	private AppUsageUtils appUsage;
	private long id;

	public FmScanUnusedAppThread(Context mContext, long id) {
		super();
		this.setName("FmScanUnusedAppThread");

		this.mContext = mContext;
		this.deepCleanManager = DeepCleanManager.getInstance(mContext);
		this.id = id;
	}

	@Override
	public void run() {
		// The thread is created without a Runnable, so Thread.run does nothing here.
		super.run();
		scanUnusedApp();
		initUnusedAppList();
		if (!isStop) {
			deepCleanManager.setScanFinish(DeepCleanManager.DeepCleanType.UNUSEAPP, id);
		}
	}

	private void scanUnusedApp() {
		appUsage = AppUsageUtils.getInstance(mContext);
		// Each callback forwards the reported size and string to the manager; callbacks that
		// arrive after a stop are ignored.
		appUsage.setListener(new AppUsageUtils.OnSizeChangedListener() {
			int count = 0;
			
			@Override
			public void onSizeChanged(long size,String s) {
				if(isStop){
					return;
				}
				deepCleanManager.setUnuseAppSize(size);
				count++;
				deepCleanManager.refresh(id, s);
			}
		});
		appUsage.scanUseAppPkgList(null);

	}

	private void initUnusedAppList() {
		// Every stop check returns before any setter runs, so a stopped scan never hands sizes or
		// partial lists to the manager.
		if(isStop){
			return ;
		}
		List<CleanDetailedItem> appListMorethan1Months = new ArrayList<CleanDetailedItem>();
		
		long size1 = 0L;

		// Both lists are built the same way and differ only in RubbishType; items start unchecked
		// so nothing is preselected for cleaning.
		if (appUsage.getAppListMorethan1Months() != null) {
			for(int i = 0;i<appUsage.getAppListMorethan1Months().size();i++){
				if(isStop){
					return ;
				}
				AppInfo appInfo = appUsage.getAppListMorethan1Months().get(i);
				size1 += appInfo.getSize();
				CleanDetailedItem item = new CleanDetailedItem(
						appInfo.getAppName(),
						appInfo.getSize(),
						CleanDetailedItem.RubbishType.LESSUSEAPPONEMONTH,
						(BitmapDrawable) appInfo.getIcon(), "", appInfo
								.getPackageName());
				item.setChecked(false);
				appListMorethan1Months.add(item);
			}
		}

		List<CleanDetailedItem> appListMorethan2Weeks = new ArrayList<CleanDetailedItem>();
		
		long size2 = 0L;

		if (appUsage.getAppListMorethan2Weeks() != null) {
			for(int i = 0;i<appUsage.getAppListMorethan2Weeks().size();i++){
				if(isStop){
					return ;
				}
				AppInfo appInfo = appUsage.getAppListMorethan2Weeks().get(i);
				size2 += appInfo.getSize();
				CleanDetailedItem item = new CleanDetailedItem(
						appInfo.getAppName(),
						appInfo.getSize(),
						CleanDetailedItem.RubbishType.LESSUSEAPPTWOWEEK,
						(BitmapDrawable) appInfo.getIcon(), "", appInfo
								.getPackageName());
				item.setChecked(false);
				appListMorethan2Weeks.add(item);
			}
		}
		// Both totals are set before the lists, each being the sum of its list's app sizes.
		deepCleanManager.setMorethan1monthSIze(size1);
		deepCleanManager.setMorethan2weeksSize(size2);
		if(Constant.DEBUG) {
			for (CleanDetailedItem i: appListMorethan1Months) {
				LogUtil.d(TAG, "unuse app more than 1 months:"+i.getmCleanItemName());
			}
			for (CleanDetailedItem i: appListMorethan2Weeks) {
				LogUtil.d(TAG, "unuse app more than 2 weeks:"+i.getmCleanItemName());
			}
		}
		
		deepCleanManager.setAppListMorethan1Months(appListMorethan1Months);
		deepCleanManager.setAppListMorethan2Weeks(appListMorethan2Weeks);
	}

}
