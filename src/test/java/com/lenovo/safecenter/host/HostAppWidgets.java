package com.lenovo.safecenter.host;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The phone's widget service: updateAppWidget(provider, views) applies the views to every placed
 * widget of that provider, where Robolectric drops the call; the installed providers are the
 * receivers of APPWIDGET_UPDATE with android.appwidget.provider meta-data (provider, initialLayout),
 * where Robolectric lists none.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgets extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected List<AppWidgetProviderInfo> getInstalledProviders() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<AppWidgetProviderInfo> providers = new ArrayList<>();
        for (ResolveInfo receiver : pm.queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), PackageManager.GET_META_DATA)) {
            ActivityInfo activity = receiver.activityInfo;
            try (XmlResourceParser xml = activity.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) {
                while (xml.next() != XmlPullParser.START_TAG) { }
                AppWidgetProviderInfo info = new AppWidgetProviderInfo();
                info.provider = new ComponentName(activity.packageName, activity.name);
                info.providerInfo = activity;
                info.initialLayout = xml.getAttributeResourceValue(
                        "http://schemas.android.com/apk/res/android", "initialLayout", 0);
                providers.add(info);
            } catch (Exception e) {
                // no provider meta-data, or unreadable: not a widget provider, as the phone skips it
            }
        }
        return providers;
    }
}
