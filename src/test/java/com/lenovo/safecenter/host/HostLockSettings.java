package com.lenovo.safecenter.host;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * The phone's lock-settings service ("lock_settings"), which Robolectric lacks: it answers the
 * user's screen-lock credential type, none until a run gives the phone one
 * (CREDENTIAL_TYPE = LockPatternUtils.CREDENTIAL_TYPE_PIN gives it a PIN).
 */
public class HostLockSettings extends ILockSettings.Default {
    public static int CREDENTIAL_TYPE = LockPatternUtils.CREDENTIAL_TYPE_NONE;

    /** Enters the service with the service manager; the phone has no screen lock. */
    public static void register() {
        CREDENTIAL_TYPE = LockPatternUtils.CREDENTIAL_TYPE_NONE;
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, new HostLockSettings());
    }

    @Override
    public int getCredentialType(int userId) {
        return CREDENTIAL_TYPE;
    }
}
