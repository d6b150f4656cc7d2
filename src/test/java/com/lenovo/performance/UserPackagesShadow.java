package com.lenovo.performance;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's package manager lacks the per-user queries getInstalledApplicationsAsUser and
 * queryBroadcastReceiversAsUser(Intent, int, int); this answers them: what is installed for this
 * user, nothing for a user that this machine does not have.
 */
@Implements(className = "android.app.ApplicationPackageManager")
public class UserPackagesShadow extends ShadowApplicationPackageManager {
    @Implementation
    protected List<ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) {
        return userId == UserHandle.myUserId() ? getInstalledApplications(flags) : new ArrayList<>();
    }

    @Implementation
    protected List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int flags, int userId) {
        return userId == UserHandle.myUserId()
                ? RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, flags)
                : new ArrayList<>();
    }
}
