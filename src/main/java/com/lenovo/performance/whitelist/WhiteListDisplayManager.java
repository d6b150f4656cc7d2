/*
 * Builds lists of WhiteListItem for white-list screens from the installed applications. Each of
 * the three builders queries PackageManager, keeps only packages in the launcher list and drops
 * those in the high-level list, then classifies each app by its FLAG_SYSTEM bit and by membership
 * in the user white list. getNotProtectedWhiteList keeps unprotected apps, getProtectedWhiteList
 * keeps protected ones and getWhiteListApplicationInfo keeps both. filterWhiteListApplicationInfo
 * can then narrow a built list by type flag and sort it. Every call rebuilds its list from
 * scratch, so nothing is cached between calls.
 */
package com.lenovo.performance.whitelist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.lenovo.performance.util.AppCategory;
import com.lenovo.performance.util.DemandAppManager;
import com.lenovo.performance.util.Utils;
import com.zenderen.utils.iconload.IconAndLableCache;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WhiteListDisplayManager {

  /**
   * Compares labels with China-locale collation rules rather than raw char codes; both comparators
   * share it.
   */
  private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

  /**
   * Puts items whose state is APP_PROTECTED ahead of all others, then orders each group by label.
   * Example: protected "B" sorts before unprotected "A", and two protected items compare by label
   * alone. Labels built here come from loadLabel(...) + "", which is never null.
   */
  private static final Comparator<WhiteListItem> MY_SORT_PROTECTED = new Comparator<WhiteListItem>() {
    public int compare(WhiteListItem object1, WhiteListItem object2) {
      if ((object1.getState() == WhiteListItem.APP_PROTECTED)
          && (object2.getState() == WhiteListItem.APP_PROTECTED)) {
        return COLLATOR.compare(object1.getAppLable(), object2.getAppLable());
      } else if (object1.getState() == WhiteListItem.APP_PROTECTED) {
        return -1;
      } else if (object2.getState() == WhiteListItem.APP_PROTECTED) {
        return 1;
      } else {
        return COLLATOR.compare(object1.getAppLable(), object2.getAppLable());
      }
    }
  };

  /**
   * Same ordering as MY_SORT_PROTECTED but keyed on the suggest attribute: a suggested "Z" (value
   * 1) comes before a non-suggested "A", and items in the same group compare by label.
   */
  private static final Comparator<WhiteListItem> MY_SORT_SUGGEST = new Comparator<WhiteListItem>() {
    public int compare(WhiteListItem object1, WhiteListItem object2) {
      if ((object1.getAttrSuggestWhiteList() == WhiteListItem.APP_SUGGEST_WHITELIST)
          && (object2.getAttrSuggestWhiteList() == WhiteListItem.APP_SUGGEST_WHITELIST)) {
        return COLLATOR.compare(object1.getAppLable(), object2.getAppLable());
      } else if (object1.getAttrSuggestWhiteList() == WhiteListItem.APP_SUGGEST_WHITELIST) {
        return -1;
      } else if (object2.getAttrSuggestWhiteList() == WhiteListItem.APP_SUGGEST_WHITELIST) {
        return 1;
      } else {
        return COLLATOR.compare(object1.getAppLable(), object2.getAppLable());
      }
    }
  };

  private final Context mContext;
  private final WhiteListManager mWhiteListManager;

  /**
   * The WhiteListManager built here supplies the user white list to every builder below.
   */
  public WhiteListDisplayManager(Context context) {
    mContext = context;
    mWhiteListManager = new WhiteListManager(context);
  }

  /**
   * Keeps items whose getFlag() equals appType (APP_SYSTEM 1 or APP_3PARTY 0) in input order, then
   * sorts only the copy; the input list is not changed. Example: with appType 0, a system app with
   * flag 1 is dropped. Empty input yields an empty list.
   */
  public ArrayList<WhiteListItem> filterWhiteListApplicationInfo(
      ArrayList<WhiteListItem> whiteListCandidates, int appType) {
    ArrayList<WhiteListItem> whiteList = new ArrayList<WhiteListItem>();
    for (final WhiteListItem appItem : whiteListCandidates) {
      if (appItem.getFlag() == appType) {
        whiteList.add(appItem);
      }
    }
    // Collections.sort is stable, so items that are equal under the comparator keep their input
    // order.
    Collections.sort(whiteList, MY_SORT_SUGGEST);
    return whiteList;
  }

  /**
   * Lists launcher apps that are not in the user white list, checking membership against
   * getUserWhiteListWithoutTemporaryList() rather than getUserWhiteList(). Hidden apps are
   * excluded, each item carries suggest and warning attributes, and the result is left unsorted.
   */
  public ArrayList<WhiteListItem> getNotProtectedWhiteList() {

    ArrayList<WhiteListItem> whiteListCandidates = new ArrayList<WhiteListItem>();
    final PackageManager packageManager = mContext.getPackageManager();
    // Flag 0 asks for no extra metadata. The next step appends user 999's apps; since the loop
    // does not de-duplicate, a package present for both users can produce two items.
    final List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
    // also include the apps of user 999
    packages.addAll(packageManager.getInstalledApplicationsAsUser(0, 999));
    // apps installed in the launcher
    final ArrayList<String> appRunning = AppCategory.getInstalledAppInLauncher(mContext);
    // 1、过滤自定义属性TobeClean为true的
    final ArrayList<String> tobeCleanTrueList = DemandAppManager.getWhiteListLenovoHighLevel(mContext);
    // user white list without the temporary entries
    final ArrayList<String> userWhiteList = mWhiteListManager.getUserWhiteListWithoutTemporaryList();
    // suggested white list
    final ArrayList<String> whiteList_Suggest = DemandAppManager.getWhiteListSuggest(mContext);
    final ArrayList<String> whiteList_warning = DemandAppManager.getWhiteListWarning();
    // apps hidden from the white list
    final List<String> hideAppList = DemandAppManager.getWhiteListHidden(mContext);
    // Filters run in this order: launcher membership, then the high-level list, then the hidden
    // list. The label, type and state are worked out only for packages that pass all three.
    for (final ApplicationInfo applicationInfo : packages) {
      final String packageName = applicationInfo.packageName;
      // 2. Not in lenovo launcher
      if (!appRunning.contains(packageName)) {
        continue;
      }
      // 1. Not tobeCleanTrue
      if (tobeCleanTrueList.contains(packageName)) {
        continue;
      }
      // 8. hideApp
      if (hideAppList.contains(packageName)) {
        continue;
      }
      // app name
      final String appLable = applicationInfo.loadLabel(packageManager) + "";
      // 2. APP type flag
      final int flag = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) ? WhiteListItem.APP_SYSTEM
          : WhiteListItem.APP_3PARTY;
      // 3. User white list
      final int state = userWhiteList.contains(packageName) ? WhiteListItem.APP_PROTECTED
          : WhiteListItem.APP_NONPROTECTED;
      // 4、attributes
      int attrSuggestWhiteList = whiteList_Suggest.contains(packageName) ? 1 : 0;
      //5、warning whitelist
      int attrWarningWhiteList = whiteList_warning.contains(packageName) ? 1 : 0;
      //加白后删除，不显示
      if (state == 1) {
        // State 1 is APP_PROTECTED, so protected apps are dropped here, after their label has
        // already been loaded; only unprotected apps reach the list.
        continue;
      }
      //将白名单app添加到显示list
      WhiteListItem whiteListItem = new WhiteListItem(packageName, flag, state);
      // Unlike the other two builders, the icon comes through IconAndLableCache rather than
      // loadIcon, and drawableToBitmap converts it into the Bitmap the item stores.
      whiteListItem.setLableAndIcon(appLable, Utils.drawableToBitmap(IconAndLableCache.getInstance(mContext).getIcon(applicationInfo)));
      // Both attributes are 0 or 1; 1 matches APP_SUGGEST_WHITELIST and APP_WARNING_WHITELIST,
      // which MY_SORT_SUGGEST tests.
      whiteListItem.setAttrSuggestWhiteList(attrSuggestWhiteList);
      whiteListItem.setAttrWarningWhiteList(attrWarningWhiteList);
      whiteListCandidates.add(whiteListItem);
    }
    return whiteListCandidates;
  }


  /**
   * Lists launcher apps that are in the user white list (temporary entries excluded), using the
   * same sources and filters as getNotProtectedWhiteList. Suggest and warning attributes are never
   * set, so they stay 0, and the result is unsorted.
   */
  public ArrayList<WhiteListItem> getProtectedWhiteList() {

    ArrayList<WhiteListItem> whiteListCandidates = new ArrayList<WhiteListItem>();
    final PackageManager packageManager = mContext.getPackageManager();
    // As in getNotProtectedWhiteList, user 999's apps are appended, so a package installed for
    // both users can appear twice.
    final List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
    // also include the apps of user 999
    packages.addAll(packageManager.getInstalledApplicationsAsUser(0, 999));

    // apps installed in the launcher
    final ArrayList<String> appRunning = AppCategory.getInstalledAppInLauncher(mContext);

    // 1、过滤自定义属性TobeClean为true的
    final ArrayList<String> tobeCleanTrueList = DemandAppManager.getWhiteListLenovoHighLevel(mContext);

    // user white list without the temporary entries
    final ArrayList<String> userWhiteList = mWhiteListManager.getUserWhiteListWithoutTemporaryList();
    // apps hidden from the white list
    final List<String> hideAppList = DemandAppManager.getWhiteListHidden(mContext);
    for (final ApplicationInfo applicationInfo : packages) {
      final String packageName = applicationInfo.packageName;
      // 2. Not in lenovo launcher
      if (!appRunning.contains(packageName)) {
        continue;
      }

      // 1. Not tobeCleanTrue
      if (tobeCleanTrueList.contains(packageName)) {
        continue;
      }

      // 8. hideApp
      if (hideAppList.contains(packageName)) {
        continue;
      }

      // 2. APP type flag
      final int flag = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) ? WhiteListItem.APP_SYSTEM
          : WhiteListItem.APP_3PARTY;
      // 3. User white list
      final int state = userWhiteList.contains(packageName) ? WhiteListItem.APP_PROTECTED
          : WhiteListItem.APP_NONPROTECTED;
      //只保留用户加白的app
      if (state == 1) {
        // Only protected apps get here, so every item is built with state APP_PROTECTED. Label and
        // icon are loaded only for these apps, with the icon taken directly from loadIcon.
        WhiteListItem whiteListItem = new WhiteListItem(packageName, flag, state);
        // app name
        whiteListItem.setLableAndIcon(applicationInfo.loadLabel(packageManager) + "", Utils.drawableToBitmap(applicationInfo
            .loadIcon(packageManager)));
        whiteListCandidates.add(whiteListItem);

      }

    }
    return whiteListCandidates;
  }

  /**
   * Lists both protected and unprotected launcher apps. It reads only getInstalledApplications(0),
   * without the user 999 apps the other builders append. It applies no hidden-list filter and uses
   * getUserWhiteList(), which can include temporary entries.
   */
  public ArrayList<WhiteListItem> getWhiteListApplicationInfo() {
    // 1. Collect applications information
    final ArrayList<WhiteListItem> whiteListCandidates = new ArrayList<WhiteListItem>();

    final PackageManager packageManager = mContext.getPackageManager();

    final List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
    // apps installed in the launcher
    final ArrayList<String> appRunning = AppCategory.getInstalledAppInLauncher(mContext);
    // 1、过滤自定义属性TobeClean为true的
    final ArrayList<String> tobeCleanTrueList = DemandAppManager.getWhiteListLenovoHighLevel(mContext);
    // user white list
    final ArrayList<String> userWhiteList = mWhiteListManager.getUserWhiteList();
    // suggested white list
    final ArrayList<String> whiteList_Suggest = DemandAppManager.getWhiteListSuggest(mContext);
    // warning white list
    final ArrayList<String> whiteList_warning = DemandAppManager.getWhiteListWarning();
    for (final ApplicationInfo applicationInfo : packages) {

      final String packageName = applicationInfo.packageName;
      // 2. Not in lenovo launcher
      if (!appRunning.contains(packageName)) {
        continue;
      }

      // 1. Not tobeCleanTrue
      if (tobeCleanTrueList.contains(packageName)) {
        continue;
      }

      // app name
      final String appLable = applicationInfo.loadLabel(packageManager) + "";
      // app icon
      Bitmap icon = Utils.drawableToBitmap(applicationInfo.loadIcon(packageManager));
      // 2. APP type flag
      final int flag = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) ? WhiteListItem.APP_SYSTEM
          : WhiteListItem.APP_3PARTY;
      // 3. User white list
      final int state = userWhiteList.contains(packageName) ? WhiteListItem.APP_PROTECTED
          : WhiteListItem.APP_NONPROTECTED;

      //5、attributes
      int attrSuggestWhiteList = whiteList_Suggest.contains(packageName) ? 1 : 0;
      //6、warning whitelist
      int attrWarningWhiteList = whiteList_warning.contains(packageName) ? 1 : 0;
      //将所有可以加白的app添加到显示list
      WhiteListItem whiteListItem = new WhiteListItem(packageName, flag, state);
      // Each kept app gets its label, icon, type, state and both 0/1 attributes, so the result can
      // be split by type and sorted by filterWhiteListApplicationInfo.
      whiteListItem.setLableAndIcon(appLable, icon);
      whiteListItem.setAttrSuggestWhiteList(attrSuggestWhiteList);
      whiteListItem.setAttrWarningWhiteList(attrWarningWhiteList);
      whiteListCandidates.add(whiteListItem);
    }

    return whiteListCandidates;
  }

}
