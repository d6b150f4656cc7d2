/*
 * Serves widget-style callers only through call(): each method name maps to a memory-clean action,
 * a memory or storage info query, or the launch of a screen inside the app, and each result comes
 * back as a Bundle. The storage query combines an autorun count from HealthBootApp with
 * total-minus-used storage from HealthSpace, formatted for display. The three launch helpers
 * follow one pattern: pick the launcher component, or a deep-link activity on pad devices, start
 * it in a fresh task and name the wanted screen in the target_activity extra. The table-style
 * insert, query, update, delete and getType methods do nothing and return null or 0.
 */
package com.lenovo.safecenter.providers;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthBootApp;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthSpace;
import com.lenovo.safecenter.utils.MainConst;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

public class CardviewProvider extends ContentProvider {
    public static final String TAG = "CardviewProvider";
    /**
     * Method names accepted by call(); callers must pass these exact strings, and any other name
     * falls through to the ContentProvider default.
     */
    public static final String INVOKE_SPACE_AUTORUN_GETINFO_METHOD ="getSpaceAutorunInfo";
    public static final String INVOKE_START_ACTIVITY_SPACECLEAN ="startSpacecleanActivity";
    public static final String INVOKE_START_ACTIVITY_AUTORUN ="startAutorunActivity";

    //手机加速
    public static final String INVOKE_MEMORY_GETINFO_METHOD ="getMemoryInfo";
    public static final String INVOKE_MEMORY_START_MEMORY_CLEAN ="startMemoryClean";
    public static final String INVOKE_START_ACTIVITY_MEMORYCLEAN ="startMemoryCleanActivity";

    /**
     * URI for callers to pass to ContentResolver.call together with one of the method names above.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.syteza.safecenter.cardview/method");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String request, Bundle args) {
        // Switching on a String throws NullPointerException for a null method, so callers must
        // always name one; every case ignores request and args.
        switch(method){
            case INVOKE_MEMORY_START_MEMORY_CLEAN:
                // The manual-clean time flag is updated before the clean starts, so it is recorded
                // even if the clean call then throws.
                AccelerateInterface.updateManualCleanTimeFlag(getContext());
                return AccelerateInterface.startMeoryCleanForCardView(getContext());

            case INVOKE_MEMORY_GETINFO_METHOD:
                return AccelerateInterface.getMemoryInfoForCardView(getContext());

            case INVOKE_START_ACTIVITY_AUTORUN:
                return startAutorunActivity(getContext());

            case INVOKE_START_ACTIVITY_SPACECLEAN:
                return startSpacecleanActivity(getContext());

            case INVOKE_SPACE_AUTORUN_GETINFO_METHOD:
                return getSpaceAutorunInfo(getContext());

            case INVOKE_START_ACTIVITY_MEMORYCLEAN:
                return startMemorycleanActivity(getContext());

            default:
                return super.call(method, request, args);
        }
    }

    private  Bundle getSpaceAutorunInfo(Context context){
        Bundle result = new Bundle();
        int autorunNumber = 0;
        String formattedSize = "";
        // The returned array must hold at least seven entries because elements 1, 4 and 6 are read
        // below; a shorter array ends the call with ArrayIndexOutOfBoundsException.
        int[] autorunNumbers = new HealthBootApp(context).getAutoRunEnabledNumbersInfo(context);
        for(int i=0; i<autorunNumbers.length; i++){
            LogUtil.d(TAG,"result autorun number  = " + autorunNumbers[i]);
        }
        // Only those three slots are counted; e.g. the array {9,2,0,0,3,0,1} gives 2+3+1 = 6.
        autorunNumber = autorunNumbers[1]+autorunNumbers[4]+autorunNumbers[6];
        LogUtil.d(TAG,"HealthBootApp autorunnumber = " + autorunNumber);
        result.putInt("autorun", autorunNumber);

        HealthSpace mHealthSpace = new HealthSpace(getContext());
        // Holds free bytes, total minus used; e.g. 64,000,000,000 total and 40,000,000,000 used
        // gives 24,000,000,000, which formatFileSize turns into a readable size string.
        long useSpaceSize = mHealthSpace.getStorageTotal(getContext()) - mHealthSpace.getStorageUsed(context);
        LogUtil.d(TAG,"HealthSpace unusedSpace = " + useSpaceSize);
        formattedSize = Formatter.formatFileSize(getContext(), useSpaceSize);
        LogUtil.d(TAG,"HealthSpace formattedSize = " + formattedSize);
        result.putString("spaceclean", formattedSize);
        return result;
    }

    private Bundle startSpacecleanActivity(Context context){
        Bundle result = new Bundle();
        Intent mIntent = new Intent();
        // The launcher activity is the default target; on pad devices the component is replaced by
        // a deep-link activity in the same package.
        ComponentName mComponentName = new ComponentName(MainConst.PACKAGE_NAME, MainConst.LAUNCHER_ACTIVITY);
        if(ActivityUtil.isPadDevice()){
            mComponentName = new ComponentName(MainConst.PACKAGE_NAME, "com.syteza.safecenter.ui.MainNavigationActivityDeepLink");
        }
        mIntent.setComponent(mComponentName);
        // NEW_TASK is required because the provider's Context is not an Activity; CLEAR_TASK drops
        // whatever that task already held, and TASK_ON_HOME puts the home screen behind it so Back
        // returns home.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // The launcher screen opens only the current clean-space screen, on pads and phones.
        if(ActivityUtil.isPadDevice()){
            mIntent.putExtra("target_activity", MainConst.CLEAN_SPACE_ACTIVITY_ZUI15);
        }else {
            mIntent.putExtra("target_activity", MainConst.CLEAN_SPACE_ACTIVITY_ZUI15);
        }
        // If the component cannot be started, startActivity throws and the caller gets that
        // exception instead of the success Bundle.
        context.startActivity(mIntent);
        result.putString("result", "success");
        return result;
    }

    private Bundle startAutorunActivity(Context context){
        Bundle result = new Bundle();
        Intent mIntent = new Intent();
        ComponentName mComponentName = new ComponentName(MainConst.PACKAGE_NAME, MainConst.LAUNCHER_ACTIVITY);
        if(ActivityUtil.isPadDevice()){
            mComponentName = new ComponentName(MainConst.PACKAGE_NAME, "com.syteza.safecenter.ui.MainNavigationActivityDeepLink");
        }
        mIntent.setComponent(mComponentName);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // Same launch as the space-clean helper, but the target extra names the boot-speed screen.
        mIntent.putExtra("target_activity", MainConst.PHONE_BOOTSPEED_ACTION);
        context.startActivity(mIntent);
        result.putString("result", "success");
        return result;
    }

    private Bundle startMemorycleanActivity(Context context){

        Bundle result = new Bundle();
        Intent mIntent = new Intent();
        ComponentName mComponentName = new ComponentName(MainConst.PACKAGE_NAME, MainConst.LAUNCHER_ACTIVITY);
        if(ActivityUtil.isPadDevice()){
            mComponentName = new ComponentName(MainConst.PACKAGE_NAME, "com.syteza.safecenter.ui.MainNavigationActivityDeepLink");
        }
        mIntent.setComponent(mComponentName);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // Unlike the other two launches, this one also carries a memory extra of 0 next to the
        // accelerate-screen target.
        mIntent.putExtra("memory", 0);
        mIntent.putExtra("target_activity", MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15);
        context.startActivity(mIntent);
        result.putString("result", "success");
        return result;
    }
}
