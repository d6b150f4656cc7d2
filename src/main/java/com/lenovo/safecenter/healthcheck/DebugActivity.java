/*
 * Debug screen that reads an integer "item" from its launching intent and uses it to change a
 * single value in the health-check debug holder. The values 1 to 6 each select one setter, such as
 * zeroing the boot-app or virus counts or marking a protection as set. Any other value, including
 * a missing extra, changes nothing.
 */
package com.lenovo.safecenter.healthcheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.lenovo.safecenter.lib.HealthCheck.util.debug;
import com.zenderen.utils.log.LogUtil;

public class DebugActivity extends Activity {

	public void clearBootApp() {
		LogUtil.d("x-x-x", "clearBootApp");
		debug.setBootAPPCount(0);
	}

	public void setTfL() {
		debug.setIsSetTL(true);
	}

	public void setPT() {
		debug.setIsSetProtectThief(true);
	}

	public void removeVirus() {
		debug.setVirusCount(0);
	}

	public void doUpdateVirusLib() {
		debug.setUpdateVirusLib(false);
	}

	public void setSI() {
		debug.setIsSetSafeInput(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);
		Intent intent = getIntent();
		// A missing "item" extra falls back to 0, which lands in the default branch, so only a
		// deliberate launch with 1 to 6 changes any state.
		int i = intent.getIntExtra("item", 0);
		LogUtil.d("x-x-x", "i="+i);
		switch (i) {
		case 1:
			clearBootApp();
			break;
		case 2:
			setTfL();
			break;
		case 3:
			setPT();
			break;
		case 4:
			removeVirus();
			break;
		case 5:
			doUpdateVirusLib();
			break;
		case 6:
			setSI();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
