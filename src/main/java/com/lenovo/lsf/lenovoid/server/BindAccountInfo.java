/*
 * Holds one alias entry from a user-info reply: its name and its verification status, both kept as
 * the strings the server sent. ServerApi fills it from the first Alias element only.
 */
package com.lenovo.lsf.lenovoid.server;

public class BindAccountInfo {
    private String bindName;
    private String bindStatus;

    public String getBindName() {
        return this.bindName;
    }

    public void setBindName(String bindName) {
        this.bindName = bindName;
    }

    public String getBindStatus() {
        return this.bindStatus;
    }

    public void setBindStatus(String bindStatus) {
        this.bindStatus = bindStatus;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("bindName = ").append(this.bindName).append(" , bindStatus = ").append(this.bindStatus);
        return stringBuffer.toString();
    }
}
