/*
 * List row for a permission management screen, which is either a category header or a permission
 * row. A null key makes a header labelled from its category that never draws a divider. Any other
 * key resolves its op codes, takes its label from the first op or, for call_related and
 * message_related, from a fixed index, counts the apps holding it, and uses category 4.
 */
package com.lenovo.xuipermissionmanager;

import android.text.TextUtils;

import java.util.List;

public class PermsManageEntry {
    private static final String TAG = "PermsManageEntry";

    private int mCategory = -1;
    private boolean isDrawItemDivider = true;
    private String mPermsKey = null;
    private List<Integer> mOpCodes = null;
    private String mOpPermName = null;
    private boolean mIsCategoryEntry = false ;
    AppInfoData mData;

    private int holdingAppCount;

    public boolean drawItemDivider() {
        if (getIsCategoryEntry()) {
            return false;
        }
        return isDrawItemDivider;
    }

    public void setDrawItemDivider(boolean split) {
        isDrawItemDivider = split ;
    }

    public PermsManageEntry(String key, Utils util , int category , AppInfoData data) {
        mPermsKey = key;
        mData = data;
        /*key == null: it mean it's category entry*/
        if (key == null) {
            mOpPermName = util.getCategoryTextCached(category);
            mCategory = category;
            mIsCategoryEntry = true ;
        } else {
            mPermsKey = key;
            mOpCodes = util.permsKeyToOpCodes(key);
			// 显示优化，读取数值时，跟OP无关系的情况
            int op = mOpCodes.get(0);
            if (TextUtils.equals("call_related", key)
                    || TextUtils.equals("message_related", key)){
                // message_related uses index 1 and call_related uses index 0.
                mOpPermName = util.getPermNameByKey(TextUtils.equals("message_related",key) ? 1 : 0);
            }else {
                mOpPermName = util.opToPermsNameCached(op);
            }
            // The count is read once at construction and is not refreshed later.
            holdingAppCount = mData.getAppCountsOfPerms(mPermsKey);
            mCategory = 4 ;
        }

    }

    public int getCategory() {
        return mCategory;
    }

    public String getPermKey() {
        return mPermsKey;
    }

    public String getOpsDisplayName() {
        return mOpPermName;
    }

    public boolean getIsCategoryEntry(){
    	return mIsCategoryEntry;
    }

    @Override
    public String toString() {
        return " mPermsKey is " + mPermsKey + ", mOpPermName is " + mOpPermName + "holdingAppCount is " + holdingAppCount ;
    }

    public int getHoldAppCount() {
        return holdingAppCount ;
    }

    public List<Integer> getOpCodes() {
        return mOpCodes;
    }

}
