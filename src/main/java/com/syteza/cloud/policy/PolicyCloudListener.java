package com.syteza.cloud.policy;

/** Answer to PolicyCloudManager.updatePolicy. */
public interface PolicyCloudListener {
    /** refreshMode 0: no newer policy; otherwise body is the policy of the given version. */
    void onResponse(int refreshMode, long version, String body);

    void onError(int errCode, String errMsg);
}
