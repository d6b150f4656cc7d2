/*
 * Builds two views of the installed packages that run under application uids, skipping system uids
 * below Process.FIRST_APPLICATION_UID. One is a comma-separated string starting with "config,",
 * the other a JSON request listing packages that have no entry in PolicyDb's type table.
 * getAppTypeRequestJson chains the filter in getNoTypePacakgeNames with appTypeToJson.
 */
package com.lenovo.policycenter.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.lenovo.policycenter.db.PgAvatarEntity;
import com.lenovo.policycenter.db.PolicyDb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTool {

    /*
       获取没有分类的包名列表
     */
    private static List<String> getNoTypePacakgeNames(Context ctx) {
        // Each package is compared against every stored entity in turn, so the cost grows with
        // packages times entities.
        ArrayList<PgAvatarEntity> entityLst = PolicyDb.getInstance(ctx).getAllTypes();
        List<PackageInfo> packageLst = ctx.getApplicationContext().getPackageManager().getInstalledPackages
                (0);
        List<String> noTypePackageLst = new ArrayList<String>();
        for (PackageInfo item : packageLst) {
            if (item.applicationInfo.uid < Process.FIRST_APPLICATION_UID) {
                continue;
            }
            if (!isSamePkgName(item.packageName, entityLst)) {
                noTypePackageLst.add(item.packageName);
            }
        }
        packageLst.clear();
        return noTypePackageLst;
    }

    /**
     * Output looks like "config,com.a,com.b," with a trailing comma, or just "config," when no
     * package passes the uid filter.
     */
    public static String getPacakgeList(Context ctx) {
        List<PackageInfo> packageLst = ctx.getApplicationContext().getPackageManager().getInstalledPackages
                (0);
        StringBuffer builder = new StringBuffer();
        builder.append("config,");
        for (PackageInfo item : packageLst) {
            if (item.applicationInfo.uid < Process.FIRST_APPLICATION_UID) {
                continue;
            }
            builder.append(item.packageName).append(",");
        }
        packageLst.clear();
        return builder.toString();
    }

    /**
     * A null entity list returns false, so every package then counts as having no type.
     */
    private static boolean isSamePkgName(String pkgName, ArrayList<PgAvatarEntity> entityLst) {
        if (entityLst == null) {
            return false;
        }
        boolean isSame = false;
        for (int i = 0; i < entityLst.size(); i++) {
            isSame = StringUtils.equals(pkgName, entityLst.get(i).getPkg());
            if (isSame) {
                return true;
            }
        }
        return false;
    }

    /**
     * Produces {"package":["com.a","com.b"]} in list order; on a JSONException the error is
     * reported and a partly filled object is returned.
     */
    private static JSONObject appTypeToJson(List<String> noTypePackageLst) {
        JSONObject jsonObject = new JSONObject();
        JSONArray json = new JSONArray();
        try {
            for (int i = 0; i < noTypePackageLst.size(); i++) {
                json.put(i, noTypePackageLst.get(i));
            }
            jsonObject.put("package", json);
        } catch (JSONException e) {
            ThrowReport.report(e);
        }
        return jsonObject;
    }

    /**
     * Returns null rather than an empty object when every package already has a type, so callers
     * must check for null.
     */
    public static JSONObject getAppTypeRequestJson(Context ctx) {
        List<String> noTypePackageLst = getNoTypePacakgeNames(ctx);
        if (noTypePackageLst != null && noTypePackageLst.size() > 0) {
            return appTypeToJson(noTypePackageLst);
        } else {
            return null;
        }
    }
}
