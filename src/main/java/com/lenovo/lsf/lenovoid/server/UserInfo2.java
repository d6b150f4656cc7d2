package com.lenovo.lsf.lenovoid.server;

/**
 * Result of ServerApi.getUserInfoByToken. error is null on success. When parsing stops midway, the
 * fields set before that point remain.
 */
public class UserInfo2 {
    private BindAccountInfo bindAccountInfo;
    private String deviceId;
    private String error;
    private String location;
    /**
     * Both flags stay false until the parser sets them.
     */
    private boolean modifiable = false;
    private String userId;
    private String username;
    private boolean verified = false;

    public void setModifiable(boolean z) {
        this.modifiable = z;
    }

    public boolean isModifiable() {
        return this.modifiable;
    }

    public void setVerified(boolean z) {
        this.verified = z;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public void setLocation(String str) {
        this.location = str;
    }

    public String getLocation() {
        return this.location;
    }

    public void setUserId(String str) {
        this.userId = str;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String str) {
        this.username = str;
    }

    public void setDeviceId(String str) {
        this.deviceId = str;
    }

    public void setBindAccountInfo(BindAccountInfo bindAccountInfo2) {
        this.bindAccountInfo = bindAccountInfo2;
    }

    public BindAccountInfo getBindAccountInfo() {
        return this.bindAccountInfo;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String str) {
        this.error = str;
    }

    /**
     * modifiable is left out of this text. deviceId has no getter and is seen only here.
     */
    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("userId = ").append(this.userId).append(" , Username = ").append(this.username).append(" , isVerified = ").append(this.verified).append(" , deviceId = ").append(this.deviceId).append(" , location = ").append(this.location).append(" , bindAccountInfo = ").append(this.bindAccountInfo);
        return stringBuffer.toString();
    }
}
