/*
 * Result of ServerApi.getUserInfoByToken, filled field by field from the reply's IdentityInfo
 * object. error stays null on success. When error is set, the other fields may be empty or partly
 * filled, because parsing stops at the first missing required key.
 */
package com.lenovo.lsf.lenovoid.server;

public class UserInfo2 {
    private BindAccountInfo bindAccountInfo;
    private String deviceId;
    private String error;
    private String location;
    /**
     * Stays false until a parsed reply sets it. ServerApi sets it true when the reply omits
     * toModify.
     */
    private boolean modifiable = false;
    private String userId;
    private String username;
    /**
     * Set true only when the reply's verified value is exactly "1".
     */
    private boolean verified = false;

    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public boolean isModifiable() {
        return this.modifiable;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return this.location;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBindAccountInfo(BindAccountInfo bindAccountInfo) {
        this.bindAccountInfo = bindAccountInfo;
    }

    public BindAccountInfo getBindAccountInfo() {
        return this.bindAccountInfo;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        // error and modifiable are not printed, and a null bindAccountInfo prints as null.
        stringBuffer.append("userId = ").append(this.userId).append(" , Username = ").append(this.username).append(" , isVerified = ").append(this.verified).append(" , deviceId = ").append(this.deviceId).append(" , location = ").append(this.location).append(" , bindAccountInfo = ").append(this.bindAccountInfo);
        return stringBuffer.toString();
    }
}
