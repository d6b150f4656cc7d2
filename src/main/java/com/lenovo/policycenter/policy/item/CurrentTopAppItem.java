/*
 * Sets isCurrentTopApp by comparing a package with the foreground package that a content provider
 * reports. The provider is queried on every update, so each package costs one query.
 */
package com.lenovo.policycenter.policy.item;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.zenderen.utils.log.LogUtil;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class CurrentTopAppItem extends BaseExecuteItem{
	private String TAG = "CurrentTopAppItem";

	private String AUTHORITY = "content://com.lenovo.performance.autorun.querylist";
	private String GETFOREGROUND = "getforeground";
	private Uri mUri;

	private boolean isCurrentTopApp;
	private Context mContext;
	private ActivityManager manager;


	public CurrentTopAppItem(PackageManager packageManager, Context context) {
		super(packageManager, context);
		mContext = context;
		manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mUri = Uri.withAppendedPath(Uri.parse(AUTHORITY), GETFOREGROUND);
	}

	@Override
	public void update(String packageName, AppRunningRecord record) {
		isCurrentTopApp = false;
		String foregroundApp = getForegroundApp();
		if(foregroundApp != null && packageName != null){
			if (packageName.equals(foregroundApp)) {
				isCurrentTopApp = true;
			}
		}else {
			isCurrentTopApp = true;
		}
	}

	@Override
	public void updateVariable(Expression e) {
		e.setVariable("isCurrentTopApp", isCurrentTopApp ? 1.0 : 0.0);
	}

	@Override
	public void setExpressBuilderVar(ExpressionBuilder eb) {
		eb.variables("isCurrentTopApp");
	}

	/**
	 * Reads column index 1 of the first row and needs at least two columns; a null cursor, an
	 * empty cursor or fewer columns all give null. The cursor is closed whenever one was returned.
	 */
	private String getForegroundApp(){

		String strPkgTemp;
		strPkgTemp = null;
		Cursor forgroundAppMessage = mContext.getContentResolver().query(mUri, null, null, null, null);
		if(forgroundAppMessage != null){
			if(forgroundAppMessage.moveToNext()){
				int colCount = forgroundAppMessage.getColumnCount();
				if (colCount >= 2) {
					strPkgTemp = forgroundAppMessage.getString(1);
				}
			}
			forgroundAppMessage.close();
		}else{
			LogUtil.d(TAG, "cursor == null");
		}

		return strPkgTemp;
	}

}
